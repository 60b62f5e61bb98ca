// Stand-in for the Paper server API: any entity (no physics: a velocity is kept, not applied).
package org.bukkit.entity;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final UUID uuid;
    private final EntityType type;
    private Location location;
    private Vector velocity = new Vector();
    private float fallDistance;
    private int fireTicks;
    private int ticksLived;
    private boolean dead;

    public Entity(Location location, EntityType type) {
        this(location, type, UUID.randomUUID());
    }

    protected Entity(Location location, EntityType type, UUID uuid) {
        this.location = location.clone();
        this.type = type;
        this.uuid = uuid;
    }

    /** The short id the console names entities by. */
    public int getEntityId() {
        return id;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public EntityType getType() {
        return type;
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public boolean teleport(Location target) {
        location = target.clone();
        fallDistance = 0;
        return true;
    }

    public Vector getVelocity() {
        return velocity.clone();
    }

    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    public float getFallDistance() {
        return fallDistance;
    }

    public void setFallDistance(float fallDistance) {
        this.fallDistance = fallDistance;
    }

    public int getFireTicks() {
        return fireTicks;
    }

    public void setFireTicks(int fireTicks) {
        this.fireTicks = fireTicks;
    }

    public int getTicksLived() {
        return ticksLived;
    }

    public boolean isDead() {
        return dead;
    }

    /** Alive and still in its world (an unloaded chunk takes its entities out). */
    public boolean isValid() {
        return !dead && getWorld().getEntities().contains(this);
    }

    public void remove() {
        dead = true;
    }

    public double getWidth() {
        return type.width();
    }

    public double getHeight() {
        return type.height();
    }

    public BoundingBox getBoundingBox() {
        double half = getWidth() / 2;
        return new BoundingBox(location.getX() - half, location.getY(), location.getZ() - half,
                location.getX() + half, location.getY() + getHeight(), location.getZ() + half);
    }

    public List<Entity> getNearbyEntities(double x, double y, double z) {
        BoundingBox box = getBoundingBox().expand(x, y, z);
        List<Entity> near = getWorld().getEntities();
        near.removeIf(e -> e == this || !e.getBoundingBox().overlaps(box));
        return near;
    }

    /**
     * Non-API: damage from the world. Fires EntityDamageEvent (EntityDamageByEntityEvent when there is
     * a damager) and, unless a handler cancels it, applies the event's damage. True when applied.
     */
    public boolean hurt(DamageCause cause, double amount, Entity damager) {
        if (dead) {
            return false;
        }
        EntityDamageEvent event = damager == null ? new EntityDamageEvent(this, cause, amount)
                : new EntityDamageByEntityEvent(damager, this, cause, amount);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return false;
        }
        takeDamage(event);
        return true;
    }

    /** What the damage does: nothing to a plain entity. */
    protected void takeDamage(EntityDamageEvent event) {
    }

    /** Non-API: one game tick (the world calls it). */
    public void tick() {
        ticksLived++;
        if (fireTicks > 0) {
            fireTicks--;
        }
    }

    @Override
    public String toString() {
        return type + " #" + id;
    }
}
