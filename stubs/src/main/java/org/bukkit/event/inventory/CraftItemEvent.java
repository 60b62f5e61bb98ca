// Stand-in for the Paper server API: a click that takes the result of a crafting grid.
package org.bukkit.event.inventory;

import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.Recipe;

/** The recipe is not kept: the stand-in has no recipe book, results come from PrepareItemCraftEvent handlers. */
public class CraftItemEvent extends InventoryClickEvent {

    public CraftItemEvent(Recipe recipe, InventoryView what, InventoryType.SlotType type, int slot, ClickType click,
            InventoryAction action) {
        super(what, type, slot, click, action);
    }

    @Override
    public CraftingInventory getInventory() {
        return (CraftingInventory) super.getInventory();
    }
}
