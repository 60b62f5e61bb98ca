// Stand-in for the Paper server API: a hopper block and its five-slot inventory.
package org.bukkit.block;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class Hopper implements InventoryHolder {
    private final Inventory inventory = new Inventory(this, InventoryType.HOPPER);

    @Override
    public Inventory getInventory() {
        return inventory;
    }
}
