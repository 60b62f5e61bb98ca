// Stand-in for the Paper server API: an item stack lying in the world.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private ItemStack stack;
    private int health = 5;

    public Item(Location location, ItemStack stack) {
        super(location, EntityType.ITEM);
        this.stack = stack;
    }

    /** The entity's own stack: changes to it stay on the ground item. */
    public ItemStack getItemStack() {
        return stack;
    }

    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
        if (health <= 0) {
            remove();
        }
    }

    @Override
    protected void takeDamage(EntityDamageEvent event) {
        setHealth((int) (health - event.getDamage()));
    }

    /** A burning item lies in the fire: one fire damage a tick. */
    @Override
    public void tick() {
        super.tick();
        if (getFireTicks() > 0) {
            hurt(DamageCause.FIRE, 1.0, null);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " (" + stack + ")";
    }
}
