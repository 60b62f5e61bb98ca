package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.TrustManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

/**
 * Implementation of the Power House ability for the Power House sword.
 * Creates a ground strike that launches nearby enemies into the air.
 */
public class PowerHouseAbility implements SwordAbility {
    /**
     * In milliseconds. The map holds the last use time, so the displayed end time is that value
     * plus 30000.
     */
    private static final long COOLDOWN = 30000;
    /**
     * Used as the half-size of the box query, so targets up to 15 blocks away along each axis are
     * hit. Also used as the outermost shockwave ring.
     */
    private static final int RADIUS = 15;
    private static final double DAMAGE = 6.0;
    private static final int LAUNCH_HEIGHT = 8;
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Plugin plugin;

    /**
     * Creates a new PowerHouse ability instance.
     *
     * @param plugin The plugin instance
     */
    public PowerHouseAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Activates the ability, creating a shockwave effect with particles and launching nearby enemies.
     *
     * @param player The player activating the ability
     */
    @Override
    public void activate(Player player) {
        // While on cooldown, only the remaining time is shown and no strike happens.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Ground Strike",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        performGroundStrike(player);

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Ground Strike",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    /**
     * Performs the ground strike, creating a shockwave effect and launching nearby enemies.
     *
     * @param player The player performing the ground strike
     */
    private void performGroundStrike(Player player) {
        Location location = player.getLocation();

        player.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 1.0f, 0.5f);
        player.getWorld().playSound(location, Sound.BLOCK_GRAVEL_BREAK, 1.0f, 0.2f);
        createShockwaveEffect(location);

        for (Entity entity : player.getWorld().getNearbyEntities(location, RADIUS, RADIUS, RADIUS)) {
            if (entity instanceof LivingEntity && entity != player) {
                LivingEntity target = (LivingEntity) entity;

                if (target instanceof Player targetPlayer &&
                        TrustManager.isTrusted(player, targetPlayer)) {
                    continue;
                }

                // Points from the striker to the target. Its Y part is replaced next, so the
                // height difference only shrinks the horizontal push.
                Vector direction = target.getLocation().toVector()
                        .subtract(location.toVector())
                        .normalize();
                // Example: a target due east gives (1, 0, 0), then (1, 1.2, 0), and after
                // multiply(4.0) a velocity of (4, 4.8, 0).
                direction.setY(1.2);
                target.setVelocity(direction.multiply(4.0));
                target.damage(DAMAGE, player);
            }
        }

        ActionBarManager.sendMessage(player, "§6Ground Strike §aactivated!");
    }

    /**
     * Creates a radial wave of particles from the center to the radius.
     * Each ring of particles expands outward with a slight delay for a shockwave effect.
     *
     * @param center The center of the shockwave
     */
    private void createShockwaveEffect(Location center) {
        // Draws 30 rings from 0.5 to 15 in steps of 0.5. Ring r starts after r*2 ticks, so the
        // first appears after 1 tick and the last after 30 ticks.
        for (double radius = 0.5; radius <= RADIUS; radius += 0.5) {
            // Copied into an effectively final local, because the lambda cannot capture the
            // changing loop variable.
            double currentRadius = radius;
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                // Steps of pi/16 give about 32 points per ring. Each point is drawn at three
                // heights: 0, 1 and 2 blocks above the center.
                for (double angle = 0; angle < 2 * Math.PI; angle += Math.PI / 16) {
                    double x = center.getX() + currentRadius * Math.cos(angle);
                    double z = center.getZ() + currentRadius * Math.sin(angle);
                    for (double y = 0; y <= 2; y += 1) {
                        Location particleLoc = new Location(center.getWorld(), x, center.getY() + y, z);
                        center.getWorld().spawnParticle(Particle.EXPLOSION, particleLoc, 1, 0, 0, 0, 0);
                        center.getWorld().spawnParticle(Particle.CLOUD, particleLoc, 3, 0.2, 0.1, 0.2, 0.0);
                    }
                }
            }, (long) (radius * 2));
        }
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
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
