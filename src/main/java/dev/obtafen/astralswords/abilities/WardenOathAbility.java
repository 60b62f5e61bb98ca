/*
 * Fires a sonic boom cone from the player's eyes along their view direction, damaging and knocking
 * back untrusted living entities inside it, on a 25 second per-player cooldown. launchSonicBoom
 * plays the sound, draws the cone, then tests each nearby entity's bounding-box centre against
 * range and an angle that narrows with distance. Damage falls off with the square of distance down
 * to a floor, and horizontal knockback shrinks linearly to zero at full range.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.TrustManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.BoundingBox;
import org.bukkit.util.Vector;

public class WardenOathAbility implements SwordAbility {

    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private static final long COOLDOWN = 25000; // 25 seconds

    /**
     * Damage in health points at point-blank range, before calculateDamageFalloff scales it.
     */
    private static final double SONIC_BOOM_DAMAGE = 30.0;
    private static final double SONIC_BOOM_RANGE = 15.0;
    private static final double SONIC_BOOM_WIDTH = 3.0;
    private static final double HIT_ANGLE = Math.PI / 4; // 45 degrees
    /**
     * Added, in radians, to the allowed angle in isInCone.
     */
    private static final double ANGLE_TOLERANCE = 0.05; // Tolerance for hit detection
    /**
     * Beyond about 11.6 blocks, where 1 - (d/15)² drops below 0.4, every hit deals 30 × 0.4 = 12.
     */
    private static final double MIN_DAMAGE_MULTIPLIER = 0.4;

    // Knockback scales with distance and the target's height relative to the source
    private static final double KNOCKBACK_STRENGTH = 1.5;
    private static final double KNOCKBACK_VERTICAL = 0.4;

    private final Plugin plugin;

    public WardenOathAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Warden's Oath",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        launchSonicBoom(player);

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Warden's Oath",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    private void launchSonicBoom(Player player) {
        Location startLoc = player.getEyeLocation();
        Vector direction = startLoc.getDirection().normalize();

        // Play warden sonic boom sound
        player.getWorld().playSound(startLoc, Sound.ENTITY_WARDEN_SONIC_BOOM, 2.0f, 1.0f);

        // Particle effect along the cone
        visualizeCone(startLoc, direction);

        // Hit detection and damage
        player.getWorld().getNearbyEntities(startLoc, SONIC_BOOM_RANGE, SONIC_BOOM_RANGE, SONIC_BOOM_RANGE)
                .forEach(entity -> {
                    // The search box is a cube of half-size 15, so the distance check below trims
                    // its corners to a sphere.
                    if (entity == player || !(entity instanceof LivingEntity)) return;

                    LivingEntity target = (LivingEntity) entity;

                    if (target instanceof Player) {
                        Player targetPlayer = (Player) target;
                        if (TrustManager.isTrusted(player, targetPlayer)) {
                            return;
                        }
                    }

                    // Hit detection using the bounding box center
                    BoundingBox targetBox = target.getBoundingBox();
                    // Aiming at the box centre tests the body's middle rather than the feet.
                    Location targetCenter = targetBox.getCenter().toLocation(target.getWorld());

                    Vector toTarget = targetCenter.clone().subtract(startLoc).toVector();
                    double distance = toTarget.length();

                    if (distance <= SONIC_BOOM_RANGE) {
                        // Bukkit's normalize changes toTarget in place, which is fine because its
                        // length is already stored in distance.
                        if (isInCone(direction, toTarget.normalize(), distance)) {
                            double damageMultiplier = calculateDamageFalloff(distance);
                            double finalDamage = SONIC_BOOM_DAMAGE * damageMultiplier;

                            target.damage(finalDamage, player);
                            applyKnockback(target, player, direction, distance);

                            target.getWorld().spawnParticle(Particle.SONIC_BOOM,
                                    targetCenter, 5, 0.2, 0.2, 0.2, 0);
                        }
                    }
                });

        // Send message with sonic boom effect
        ActionBarManager.sendMessage(player, "§bSonic Boom unleashed!");
    }

    /**
     * Both vectors are unit length, so the dot product is the cosine of the angle between them.
     * The allowed half-angle shrinks linearly from 45 degrees at distance 0 to 22.5 at 15: at 7.5
     * blocks it is π/4 × 0.75 ≈ 0.589 radians, plus the 0.05 tolerance.
     */
    private boolean isInCone(Vector coneDirection, Vector toTarget, double distance) {
        double angle = Math.acos(coneDirection.dot(toTarget));
        double maxAngleAtDistance = HIT_ANGLE * (1 - (distance / SONIC_BOOM_RANGE) * 0.5);
        return angle <= (maxAngleAtDistance + ANGLE_TOLERANCE);
    }

    /**
     * At 7.5 blocks d/15 is 0.5, giving 0.75 and 22.5 damage; at 12 blocks the curve gives 0.36,
     * so the 0.4 floor applies.
     */
    private double calculateDamageFalloff(double distance) {
        double normalizedDistance = distance / SONIC_BOOM_RANGE;
        double falloff = 1.0 - (normalizedDistance * normalizedDistance);
        return Math.max(MIN_DAMAGE_MULTIPLIER, falloff);
    }

    private void applyKnockback(LivingEntity target, Player source, Vector direction, double distance) {
        // Feet-height difference mapped through (diff + 1) / 2 and clamped to [0.2, 0.8]: level
        // ground gives 0.5, a target 0.6 or more above gives 0.8, one 0.6 or more below gives 0.2.
        double heightDiff = (target.getLocation().getY() - source.getLocation().getY());
        double verticalFactor = Math.max(0.2, Math.min(0.8, (heightDiff + 1.0) / 2.0));

        // At 7.5 blocks the strength is 1.5 × 0.5 = 0.75 times the look direction, and it reaches
        // 0 at 15.
        Vector knockback = direction.clone().multiply(
                KNOCKBACK_STRENGTH * (1.0 - (distance / SONIC_BOOM_RANGE))
        );

        // The shot's vertical part is scaled by verticalFactor and a fixed 0.4 lift is added, so
        // even a level shot raises the target.
        knockback.setY(knockback.getY() * verticalFactor + KNOCKBACK_VERTICAL);

        target.setVelocity(knockback);
    }

    private void visualizeCone(Location start, Vector direction) {
        // Rings every half block out to full range, with radius d × tan(45°) × 0.2 = 0.2d, so 3
        // blocks at the far end, narrower than the area isInCone accepts.
        for (double d = 0.5; d <= SONIC_BOOM_RANGE; d += 0.5) {
            double radius = d * Math.tan(HIT_ANGLE) * 0.2;

            Location point = start.clone().add(direction.clone().multiply(d));

            // Places a particle every π/8 radians around each ring.
            for (double angle = 0; angle < Math.PI * 2; angle += Math.PI / 8) {
                double x = Math.cos(angle) * radius;
                double y = Math.sin(angle) * radius;

                // Crossing the direction with world up gives a sideways axis, and crossing again
                // gives one at right angles to both, so x and y place points on a circle facing
                // the shot.
                Vector perpendicular = direction.clone().crossProduct(new Vector(0, 1, 0)).normalize();
                Vector vertical = direction.clone().crossProduct(perpendicular).normalize();

                Location particleLoc = point.clone().add(
                        perpendicular.clone().multiply(x).add(vertical.clone().multiply(y))
                );

                start.getWorld().spawnParticle(Particle.SONIC_BOOM, particleLoc, 1, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        if (lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN) {
            return true;
        }
        return false;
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
