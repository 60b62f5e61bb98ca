// Stand-in for the Paper server API: an entity with health and potion effects.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity implements ProjectileSource {
    private final AttributeInstance maxHealth = new AttributeInstance(20.0);
    private double health = 20.0;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();

    public LivingEntity(Location location, EntityType type) {
        super(location, type);
    }

    protected LivingEntity(Location location, EntityType type, UUID uuid) {
        super(location, type, uuid);
    }

    public AttributeInstance getAttribute(Attribute attribute) {
        // Only MAX_HEALTH has an instance in this stub. Paper's living entities also return
        // others, such as armor and movement speed.
        return attribute == Attribute.MAX_HEALTH ? maxHealth : null;
    }

    public double getHealth() {
        return health;
    }

    /** Between 0 and the max health; 0 kills. */
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth.getValue()) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth.getValue() + ", got " + health);
        }
        this.health = health;
        if (health == 0 && !isDead()) {
            die();
        }
    }

    public void damage(double amount, Entity source) {
        hurt(source == null ? DamageCause.CUSTOM : DamageCause.ENTITY_ATTACK, amount, source);
    }

    /** Fire, fire ticks and lava do not hurt under fire resistance (no event either). */
    @Override
    public boolean hurt(DamageCause cause, double amount, Entity damager) {
        if (hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)
                && (cause == DamageCause.FIRE || cause == DamageCause.FIRE_TICK || cause == DamageCause.LAVA)) {
            return false;
        }
        return super.hurt(cause, amount, damager);
    }

    @Override
    protected void takeDamage(EntityDamageEvent event) {
        // The event's damage comes off health unchanged, whereas the game first lowers it by armor
        // and resistance.
        health = Math.max(0, health - event.getDamage());
        System.out.println(this + " health " + String.format("%.1f/%.1f", health, maxHealth.getValue())
                + String.format(" (-%.1f %s)", event.getDamage(), event.getCause()));
        if (health == 0) {
            die();
        }
    }

    /** EntityDeathEvent, then the entity is gone. */
    protected void die() {
        // The drops passed here are an empty list, unlike Paper, where a mob's loot fills it.
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, new ArrayList<ItemStack>()));
        remove();
    }

    /** Keeps the stronger effect, or the longer one of equal strength. */
    public boolean addPotionEffect(PotionEffect effect) {
        PotionEffect old = effects.get(effect.getType());
        if (old != null && (old.getAmplifier() > effect.getAmplifier()
                || old.getAmplifier() == effect.getAmplifier() && old.getDuration() > effect.getDuration())) {
            return false;
        }
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    /** Non-API helper for deaths: every effect ends. */
    protected void clearPotionEffects() {
        effects.clear();
    }

    public double getEyeHeight() {
        return getHeight() * 0.9;
    }

    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    /** The first block along the eyes' line that is not see-through (null: only air is), or the last one in reach. */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.05);
        Block block = eye.getBlock();
        for (double d = 0; d <= maxDistance; d += 0.05) {
            block = eye.getBlock();
            Material type = block.getType();
            if (transparent == null ? type != Material.AIR : !transparent.contains(type)) {
                return block;
            }
            eye.add(step);
        }
        return block;
    }

    /** Effects run out (Integer.MAX_VALUE lasts until removed); burning hurts once a second. */
    @Override
    public void tick() {
        super.tick();
        effects.replaceAll((type, effect) -> effect.getDuration() == Integer.MAX_VALUE ? effect
                : effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
        if (getFireTicks() > 0 && getFireTicks() % 20 == 0) {
            hurt(DamageCause.FIRE_TICK, 1.0, null);
        }
    }
}
