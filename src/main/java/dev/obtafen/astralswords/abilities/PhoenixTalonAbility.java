/*
 * Launches an explosive, fire-setting fireball along the wielder's aim, with a per-player
 * cooldown. activate checks the cooldown first, then launchFireball spawns the projectile and
 * starts a task that polls each tick until the fireball is gone. createExplosionEffect then blasts
 * that spot and damages and ignites nearby living targets, skipping the shooter and trusted
 * players. The cooldowns map holds the time of last use, not an end time, so each display call
 * adds COOLDOWN to it.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.ParticleEffectManager;
import dev.obtafen.astralswords.managers.TrustManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * The Phoenix Talon ability implementation.
 * Launches a fireball with increased power and incendiary effects.
 */
public class PhoenixTalonAbility implements SwordAbility {
    /**
     * Cooldown length in milliseconds, compared against the wall-clock time elapsed since the
     * stored use time; 20000 ms is 20 seconds.
     */
    private static final long COOLDOWN = 20000;
    private static final float EXPLOSION_POWER = 3.45f;
    private static final double FIRE_DAMAGE = 8.0;
    /**
     * Fire ticks set on each hit target; at the standard 20 ticks per second, 100 ticks burn for 5
     * seconds.
     */
    private static final int FIRE_DURATION = 100;
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Plugin plugin;
    private final ParticleEffectManager particleEffectManager;

    /**
     * Creates a new Phoenix Talon ability instance.
     *
     * @param plugin The plugin instance
     */
    public PhoenixTalonAbility(Plugin plugin) {
        this.plugin = plugin;
        this.particleEffectManager = new ParticleEffectManager(plugin);
    }

    @Override
    public void activate(Player player) {
        // While still cooling down, the ability only re-shows the remaining time; the end passed
        // to the action bar is last use plus COOLDOWN, so a use at 1000 ms gives an end of 21000
        // ms.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Phoenix Talon",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        particleEffectManager.playPhoenixTalonEffect(player);
        launchFireball(player);

        if (shouldApplyCooldown(player)) {
            // The use time is stored before the display call reads it back, so the get below finds
            // an entry.
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Phoenix Talon",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    /**
     * Launches an enhanced fireball from the player's location.
     *
     * @param player The player launching the fireball
     */
    private void launchFireball(Player player) {
        Location loc = player.getEyeLocation();
        Vector direction = loc.getDirection();

        Fireball fireball = player.getWorld().spawn(loc, Fireball.class);
        fireball.setShooter(player);
        fireball.setYield(EXPLOSION_POWER);
        fireball.setIsIncendiary(true);
        // getDirection is a unit vector, so the fireball leaves at twice unit speed along the
        // player's aim.
        fireball.setVelocity(direction.multiply(2));

        player.getWorld().playSound(loc, Sound.ENTITY_BLAZE_SHOOT, 1.0f, 0.5f);
        player.getWorld().spawnParticle(Particle.FLAME, loc, 20, 0.5, 0.5, 0.5, 0.1);

        // Starts one tick later and polls every tick until the fireball is dead; the blast then
        // uses its final location, and cancel makes it fire once.
        new BukkitRunnable() {
            @Override
            public void run() {
                if (fireball.isDead()) {
                    Location impactLoc = fireball.getLocation();
                    createExplosionEffect(impactLoc, player);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Creates explosion effects at the fireball's impact location.
     *
     * @param location The impact location
     * @param shooter  The player who launched the fireball
     */
    private void createExplosionEffect(Location location, Player shooter) {
        // A second explosion at impact with the same power, fire and block breaking, credited to
        // the shooter.
        location.getWorld().createExplosion(location, EXPLOSION_POWER, true, true, shooter);
        location.getWorld().spawnParticle(Particle.EXPLOSION, location, 10, 1.0, 1.0, 1.0, 0.1);
        location.getWorld().spawnParticle(Particle.FLAME, location, 50, 2.0, 2.0, 2.0, 0.1);
        location.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.5f);

        // The box reaches 5 blocks each way from the impact point, a 10 by 10 by 10 cube rather
        // than a sphere.
        for (Entity entity : location.getWorld().getNearbyEntities(location, 5.0, 5.0, 5.0)) {
            if (entity instanceof LivingEntity target && entity != shooter) {
                if (target instanceof Player targetPlayer &&
                        TrustManager.isTrusted(shooter, targetPlayer)) {
                    continue;
                }
                target.damage(FIRE_DAMAGE, shooter);
                target.setFireTicks(FIRE_DURATION);
            }
        }
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // True only while less than COOLDOWN ms have passed since last use: at 19999 ms it is
        // still cooling, and at 20000 ms it is ready.
        return lastUseTime != null &&
                System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @Override
    public void clearCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }
}
