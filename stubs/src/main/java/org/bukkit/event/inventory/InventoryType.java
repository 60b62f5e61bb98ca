// Stand-in for the Paper server API: the kinds of inventory, with their default size and title.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;

public enum InventoryType {
    CHEST(27, "Chest"),
    HOPPER(5, "Item Hopper"),
    WORKBENCH(10, "Crafting"),
    ANVIL(3, "Repairing"),
    PLAYER(41, "Inventory"),
    CRAFTING(5, "Crafting");

    private final int size;
    private final String title;

    InventoryType(int size, String title) {
        this.size = size;
        this.title = title;
    }

    public int getDefaultSize() {
        return size;
    }

    public Component defaultTitle() {
        return Component.text(title);
    }

    /** What a slot of a view is for. */
    public enum SlotType {
        RESULT, CRAFTING, CONTAINER, QUICKBAR
    }
}
