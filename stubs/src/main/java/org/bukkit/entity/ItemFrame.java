// Stand-in for the Paper server API: an item frame, which may hold an item.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class ItemFrame extends Entity {
    private ItemStack item;

    public ItemFrame(Location location) {
        this(location, EntityType.ITEM_FRAME);
    }

    protected ItemFrame(Location location, EntityType type) {
        super(location, type);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item == null ? null : item.clone();
    }
}
