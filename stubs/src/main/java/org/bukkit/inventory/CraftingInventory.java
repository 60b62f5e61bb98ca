// Stand-in for the Paper server API: a crafting grid (slot 0 the result, then the grid row by row).
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.event.inventory.InventoryType;

public class CraftingInventory extends Inventory {

    /** Not in the API: WORKBENCH gives a 3x3 grid, CRAFTING the player's own 2x2. */
    public CraftingInventory(InventoryHolder holder, InventoryType type) {
        super(holder, type);
    }

    public ItemStack[] getMatrix() {
        ItemStack[] contents = getContents();
        return Arrays.copyOfRange(contents, 1, contents.length);
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }
}
