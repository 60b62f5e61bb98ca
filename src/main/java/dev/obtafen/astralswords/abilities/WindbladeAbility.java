/*
 * Gives the Wind Blade sword a dash on a 5 second per-player cooldown, plus a Speed effect that
 * callers switch on and off. activate launches the player along their view with cloud and firework
 * particles, then records the use time and shows the cooldown end on the action bar.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class WindbladeAbility implements SwordAbility {

    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private static final long COOLDOWN = 5000; // 5 seconds
    private static final double DASH_POWER = 1.5; // Horizontal dash multiplier
    private static final double DASH_Y_POWER = 0.5; // Vertical dash velocity

    private final Plugin plugin;

    public WindbladeAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        // When blocked, only the remaining time is shown and no dash happens.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Wind Blade",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }

        performDash(player);

        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Wind Blade",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }

    private void performDash(Player player) {
        Vector direction = player.getLocation().getDirection();
        // getDirection returns a new unit vector, so changing it in place is fine. The Y part is
        // replaced rather than scaled, so every dash rises at 0.5 whatever the pitch, and looking
        // straight down leaves almost no horizontal push.
        direction.multiply(DASH_POWER).setY(DASH_Y_POWER);

        player.setVelocity(direction);
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_PHANTOM_FLAP, 1.0f, 2.0f);
        spawnDashParticles(player.getLocation());
    }

    private void spawnDashParticles(Location location) {
        // Offsets of 0.2 on x and z and 0 on y spread the puff flat around the player's feet.
        location.getWorld().spawnParticle(Particle.CLOUD, location, 30, 0.2, 0, 0.2, 0.05);
        location.getWorld().spawnParticle(Particle.FIREWORK, location, 10, 0.2, 0, 0.2, 0.05);
    }

    public void applySpeedEffect(Player player) {
        // A duration of Integer.MAX_VALUE ticks keeps Speed II on until removeSpeedEffect; the two
        // false flags turn off the ambient style and the particles.
        player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
        ActionBarManager.sendMessage(player, "§bWind Blade grants you swift movement!");
    }

    public void removeSpeedEffect(Player player) {
        // Removes any Speed effect by type, including one the player got from another source.
        player.removePotionEffect(PotionEffectType.SPEED);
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
