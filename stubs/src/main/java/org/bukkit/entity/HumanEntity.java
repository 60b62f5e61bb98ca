// Stand-in for the Paper server API: a human, who has an inventory and may have another one open.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public abstract class HumanEntity extends LivingEntity implements InventoryHolder {
    protected HumanEntity(Location location, EntityType type, UUID uuid) {
        super(location, type, uuid);
    }

    @Override
    public abstract PlayerInventory getInventory();

    public abstract InventoryView openInventory(Inventory inventory);

    public abstract InventoryView getOpenInventory();

    public abstract void closeInventory();

    public abstract ItemStack getItemOnCursor();
}
