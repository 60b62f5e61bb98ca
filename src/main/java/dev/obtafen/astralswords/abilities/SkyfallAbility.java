/*
 * Launches the wielder upward and sets off explosions that damage and knock back untrusted nearby
 * creatures, with a per-player cooldown read from config. From the ground, activate explodes at
 * the feet and then launches without tracking. From the air, it launches and starts a per-tick
 * task that records the greatest downward speed until the player touches ground, after which
 * createLandingEffect scales damage, radius and power from that speed. Both paths end in
 * createExplosion, which adds distance-based damage on top of the world explosion. The cooldowns
 * map stores the time of last use.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.ConfigManager;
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
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.Vector;

/**
 * Implementation of the Skyfall Blade ability.
 * Launches the wielder high into the air, with an enhanced explosion
 * when landing based on the fall speed.
 */
public class SkyfallAbility implements SwordAbility {

    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Plugin plugin;
    /**
     * Both maps are keyed by player and filled only while a landing explosion is pending. One
     * tracking task a player reads them, and removes both entries when it ends.
     */
    private final Map<UUID, Boolean> inFlight = new HashMap<>();
    private final Map<UUID, Double> maxVelocities = new HashMap<>();

    /**
     * Constructs a new SkyfallAbility.
     *
     * @param plugin The plugin instance
     */
    public SkyfallAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        // Read once here so both action-bar end times in this call use the same configured length.
        long cooldown = cooldownMillis();

        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Skyfall",
                    cooldowns.get(player.getUniqueId()) + cooldown);
            return;
        }

        // On the ground: blast at the feet, then a plain launch. In the air: a launch whose
        // landing explosion is tracked.
        if (isNearGround(player)) {
            createGroundExplosion(player);
            launchPlayer(player, false);
        } else {
            launchPlayer(player, true);
        }

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Skyfall",
                    cooldowns.get(player.getUniqueId()) + cooldown);
        }
    }

    /**
     * Launches the player into the air.
     *
     * @param player The player to launch
     * @param explodeOnLanding Whether to create an explosion when landing
     */
    private void launchPlayer(Player player, boolean explodeOnLanding) {
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1.0f, 1.0f);
        player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 50, 0.5, 0.5, 0.5, 0.1);

        double launchPower = ConfigManager.getInstance().getDouble(
                "abilities.skyfall-blade.launch-power", 2.5);

        // The horizontal push is half the look direction; setY then replaces the vertical part
        // with the launch power, so even looking straight down sends the player up at 2.5 by
        // default.
        Vector velocity = player.getLocation().getDirection()
                .multiply(0.5)
                .setY(launchPower);

        player.setVelocity(velocity);

        // A flight already tracked keeps its one task, which shares the maps below.
        if (!explodeOnLanding || inFlight.containsKey(player.getUniqueId())) return;

        // Seeding the peak speed with 0.0 gives the task's first comparison a value to read.
        inFlight.put(player.getUniqueId(), true);
        maxVelocities.put(player.getUniqueId(), 0.0);

        new BukkitRunnable() {
            private int ticks = 0;
            private boolean hasLanded = false;

            @Override
            public void run() {
                // Gives up if the player goes offline or after about 400 ticks; the post-increment
                // lets the check pass until ticks reaches 401. Both map entries are cleared so a
                // later launch can be tracked again.
                if (!player.isOnline() || ticks++ > 400) {
                    inFlight.remove(player.getUniqueId());
                    maxVelocities.remove(player.getUniqueId());
                    cancel();
                    return;
                }

                // Downward speed is the negated Y velocity, and upward motion counts as 0, so only
                // the fall feeds the peak.
                double currentVelocity = Math.max(0, -player.getVelocity().getY());
                if (currentVelocity > maxVelocities.get(player.getUniqueId())) {
                    maxVelocities.put(player.getUniqueId(), currentVelocity);
                }

                // Landing is the first tick with a solid block just below the feet. The blast
                // fires once, then the entries are removed and the task is cancelled.
                if (inFlight.get(player.getUniqueId()) &&
                        isNearGround(player) && !hasLanded) {
                    hasLanded = true;
                    createLandingEffect(player);
                    inFlight.remove(player.getUniqueId());
                    maxVelocities.remove(player.getUniqueId());
                    cancel();
                } else {
                    player.getWorld().spawnParticle(Particle.CLOUD, player.getLocation(), 5, 0.2, 0.2, 0.2, 0.05);
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }

    /**
     * Checks if the player is close to the ground.
     *
     * @param player The player to check
     * @return true if the player is near the ground
     */
    private boolean isNearGround(Player player) {
        Location loc = player.getLocation();
        // Probes 0.1 below the feet, and a non-passable block there counts as ground.
        return !loc.subtract(0, 0.1, 0).getBlock().isPassable();
    }

    /**
     * Creates the landing effect based on the player's maximum velocity.
     * Higher velocities result in increased explosion power and damage.
     *
     * @param player The player who landed
     */
    private void createLandingEffect(Player player) {
        ConfigManager config = ConfigManager.getInstance();
        Location landingLoc = player.getLocation();

        double maxMultiplier = config.getDouble("abilities.skyfall-blade.airborne-explosion.max-velocity-multiplier", 3.0);
        // The multiplier is the peak fall speed times the velocity factor, capped. With defaults,
        // a peak of 2.0 gives 1.0, while a peak of 8.0 would give 4.0 and be capped at 3.0.
        double velocityMultiplier = Math.min(
                maxVelocities.get(player.getUniqueId()) *
                        config.getDouble("abilities.skyfall-blade.airborne-explosion.velocity-damage-factor", 0.5),
                maxMultiplier
        );

        // Damage grows with the multiplier; with defaults and a multiplier of 1.0 it is 15 × 2 =
        // 30.
        double finalDamage = config.getDouble("abilities.skyfall-blade.airborne-explosion.base-damage", 15) *
                (1 + velocityMultiplier);

        // The radius grows at half that rate: a multiplier of 1.0 gives 8 × 1.5 = 12 blocks.
        double finalRadius = config.getDouble("abilities.skyfall-blade.airborne-explosion.base-radius", 8) *
                (1 + (velocityMultiplier * 0.5));

        float basePower = (float) config.getDouble("abilities.skyfall-blade.airborne-explosion.base-power", 2);
        float maxPower = (float) config.getDouble("abilities.skyfall-blade.airborne-explosion.max-power", 4);
        // Power scales linearly from basePower at multiplier 0 to maxPower at the cap, e.g. 2 +
        // 1.0 × (4 − 2) / 3 ≈ 2.67. A cap of 0 or less returns basePower, which avoids dividing by
        // zero.
        float explosionPower = (maxMultiplier <= 0) ? basePower :
                basePower + (float) (velocityMultiplier * (maxPower - basePower) / maxMultiplier);

        createExplosion(player, landingLoc, finalRadius, finalDamage, explosionPower,
                config.getBoolean("abilities.skyfall-blade.airborne-explosion.create-fire", true),
                config.getBoolean("abilities.skyfall-blade.airborne-explosion.break-blocks", true));

        // Shows the total multiplier with one decimal, e.g. 2.0x.
        String multiplierText = String.format("%.1fx", 1 + velocityMultiplier);
        ActionBarManager.sendMessage(player, "§6Skyfall Impact! §e(Damage Multiplier: " + multiplierText + ")");
    }

    /**
     * Creates a basic ground explosion effect.
     *
     * @param player The player launching from the ground
     */
    private void createGroundExplosion(Player player) {
        ConfigManager config = ConfigManager.getInstance();

        createExplosion(player, player.getLocation(),
                config.getDouble("abilities.skyfall-blade.ground-explosion.radius", 8),
                config.getDouble("abilities.skyfall-blade.ground-explosion.damage", 15),
                (float) config.getDouble("abilities.skyfall-blade.ground-explosion.power", 2),
                config.getBoolean("abilities.skyfall-blade.ground-explosion.create-fire", true),
                config.getBoolean("abilities.skyfall-blade.ground-explosion.break-blocks", true));

        ActionBarManager.sendMessage(player, "§6Skyfall Launch!");
    }

    private void createExplosion(Player player, Location location, double radius, double damage, float power, boolean createFire, boolean breakBlocks) {
        // The 0.1 floor keeps the falloff division off zero and the search box non-empty when the
        // configured radius is zero or negative.
        double safeRadius = Math.max(0.1, radius);

        player.getWorld().spawnParticle(Particle.EXPLOSION, location, 30, 3, 0, 3, 0.1);
        player.getWorld().spawnParticle(Particle.CLOUD, location, 50, 3, 0, 3, 0.1);
        player.getWorld().spawnParticle(Particle.CRIT, location, 100, 3, 0, 3, 0.1);
        player.getWorld().playSound(location, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.5f);
        // The world explosion uses the power, fire and block settings; the loop below adds its own
        // scaled damage and knockback.
        player.getWorld().createExplosion(location, power, createFire, breakBlocks, player);

        // The search box is a cube, so targets in its corners can be farther than safeRadius away.
        for (Entity entity : player.getWorld().getNearbyEntities(location, safeRadius, safeRadius, safeRadius)) {
            if (entity instanceof LivingEntity && entity != player) {
                LivingEntity target = (LivingEntity) entity;

                if (target instanceof Player targetPlayer &&
                        TrustManager.isTrusted(player, targetPlayer)) {
                    continue;
                }

                double distance = target.getLocation().distance(location);
                // Damage falls linearly with distance: 15 damage, radius 8 and distance 4 give
                // 7.5. At or beyond the radius the value is 0 or negative, and the floor below
                // raises it to 1.
                double appliedDamage = damage * (1 - (distance / safeRadius));
                target.damage(Math.max(1, appliedDamage), player);
                // Pushes each target straight away from the centre at speed 1.5, replacing its
                // current velocity.
                Vector knockback = target.getLocation().subtract(location)
                        .toVector().normalize().multiply(1.5);
                target.setVelocity(knockback);
            }
        }
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // Ready once cooldownMillis has elapsed since last use; the length is looked up on each
        // check.
        return lastUseTime != null &&
                System.currentTimeMillis() - lastUseTime < cooldownMillis();
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @Override
    public void clearCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }

    /**
     * Gets the cooldown duration in milliseconds.
     *
     * @return The cooldown duration in milliseconds
     */
    private long cooldownMillis() {
        // Converts the configured seconds to milliseconds as a long, so the default 30 becomes
        // 30000.
        return ConfigManager.getInstance().getInt("abilities.skyfall-blade.cooldown-seconds", 30) * 1000L;
    }
}
