// Stand-in for the Paper server API: an anvil (slots: first item, second item, result).
package org.bukkit.inventory;

import org.bukkit.event.inventory.InventoryType;

public class AnvilInventory extends Inventory {
    private final String renameText;

    /** Not in the API: renameText is the name typed into the anvil, or null. */
    public AnvilInventory(InventoryHolder holder, String renameText) {
        super(holder, InventoryType.ANVIL);
        this.renameText = renameText;
    }

    public String getRenameText() {
        return renameText;
    }

    public ItemStack getFirstItem() {
        return getItem(0);
    }

    public void setFirstItem(ItemStack item) {
        setItem(0, item);
    }

    public ItemStack getSecondItem() {
        return getItem(1);
    }

    public void setSecondItem(ItemStack item) {
        setItem(1, item);
    }

    public ItemStack getResult() {
        return getItem(2);
    }

    public void setResult(ItemStack result) {
        setItem(2, result);
    }
}
