package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.ParticleEffectManager;
import dev.obtafen.astralswords.managers.TrustManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Implementation of the Eclipse Blade ability.
 * Renders wielder invisible and applies blindness to nearby enemies when activated.
 */
public class EclipseBlade implements SwordAbility {

    /**
     * Values are the time in epoch milliseconds when the cooldown ends, not when it started. Both
     * isOnCooldown and the persistent display read them as end times.
     */
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds the UUIDs of players hidden from everyone else. Lookups skip entries whose player is
     * not online.
     */
    private final Set<UUID> invisiblePlayers = new HashSet<>();
    private final Plugin plugin;
    private final ParticleEffectManager particleEffectManager;

    private static final int BLINDNESS_DURATION = 60; // 3 seconds in ticks
    private static final double BLINDNESS_RADIUS = 6.0;
    private static final int COOLDOWN_TIME = 20000; // 20 seconds in milliseconds
    private static final float SOUND_VOLUME = 0.5f;
    private static final float SOUND_PITCH = 1.2f;

    /**
     * Constructor for the EclipseBlade class.
     *
     * @param plugin The plugin instance
     */
    public EclipseBlade(Plugin plugin) {
        this.plugin = plugin;
        this.particleEffectManager = new ParticleEffectManager(plugin);
    }

    @Override
    public void activate(Player player) {
        Location playerLocation = player.getLocation();

        // Apply blindness to nearby players
        for (LivingEntity entity : playerLocation.getWorld().getLivingEntities()) {
            // Scans every living entity in the wielder's world, but only other players are
            // affected. Mobs and the wielder are never blinded.
            if (entity instanceof Player targetPlayer && !targetPlayer.equals(player)) {
                double distance = entity.getLocation().distance(playerLocation);

                // The radius check is inclusive, so a player exactly 6 blocks away is hit. Trusted
                // players are skipped, and amplifier 0 is the lowest blindness level.
                if (distance <= BLINDNESS_RADIUS && !TrustManager.isTrusted(player, targetPlayer)) {
                    targetPlayer.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, BLINDNESS_DURATION, 0));
                }
            }
        }

        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, SOUND_VOLUME, SOUND_PITCH);
        ActionBarManager.sendMessage(player, "§5Eclipse Blade: §aBlindness applied to enemies");
        particleEffectManager.playEclipseBladeEffect(player);

        // Start cooldown
        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            // Add persistent cooldown display
            ActionBarManager.startPersistentCooldown(plugin, player, "Eclipse Blade", cooldowns.get(player.getUniqueId()));
        }
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long cooldownEnd = cooldowns.get(player.getUniqueId());
        // A missing entry, or an end time at or before now, means the ability is ready.
        if (cooldownEnd != null && cooldownEnd > System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis() + COOLDOWN_TIME);
    }

    @Override
    public void clearCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }

    /**
     * Updates the player's invisibility based on whether they're holding an Eclipse Blade.
     *
     * @param player The player to update
     * @param holdingEclipseBlade Whether the player is holding an Eclipse Blade
     */
    public void updateInvisibility(Player player, boolean holdingEclipseBlade) {
        if (holdingEclipseBlade) {
            // Adding an existing UUID again is harmless. The hide calls are simply repeated for
            // every online viewer except the holder.
            invisiblePlayers.add(player.getUniqueId());
            for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
                if (!onlinePlayer.equals(player)) {
                    onlinePlayer.hidePlayer(plugin, player);
                }
            }
        } else {
            // Only players this class hid are shown again, so passing false for a player who was
            // never hidden sends no show calls.
            if (invisiblePlayers.remove(player.getUniqueId())) {
                showPlayer(player);
            }
        }
    }

    /**
     * Handles player quit or death.
     *
     * @param player The player who quit or died
     */
    public void onPlayerQuitOrDeath(Player player) {
        if (invisiblePlayers.remove(player.getUniqueId())) {
            showPlayer(player);
        }
        // Clean up persistent cooldown
        ActionBarManager.stopPersistentCooldown(player);
        // The cooldown is dropped as well, so quitting or dying resets it.
        cooldowns.remove(player.getUniqueId());
    }

    /**
     * Hide invisible players from a viewer.
     *
     * @param viewer The player who will not be able to see invisible players
     */
    public void hideInvisiblePlayersFrom(Player viewer) {
        // hidePlayer only affects the viewer it is called on, so a viewer who was not online when
        // the hide calls ran needs this.
        for (UUID playerId : invisiblePlayers) {
            Player player = plugin.getServer().getPlayer(playerId);
            // Offline entries return null and are skipped, and a player is never hidden from
            // themself.
            if (player != null && !player.equals(viewer)) {
                viewer.hidePlayer(plugin, player);
            }
        }
    }

    /**
     * Clears all invisibility, making all invisible players visible again.
     */
    public void clearInvisibility() {
        for (UUID playerId : invisiblePlayers) {
            Player player = plugin.getServer().getPlayer(playerId);
            if (player != null) {
                showPlayer(player);
            }
        }
        // Cleared after the loop rather than inside it, because removing from a HashSet while
        // iterating it throws ConcurrentModificationException.
        invisiblePlayers.clear();
    }

    /**
     * Shows a player to all other players.
     * Helper method to consolidate showPlayer logic.
     *
     * @param player The player to show
     */
    private void showPlayer(Player player) {
        for (Player onlinePlayer : plugin.getServer().getOnlinePlayers()) {
            // Skips the player themself, matching updateInvisibility, which never hides a player
            // from themself.
            if (!onlinePlayer.equals(player)) {
                onlinePlayer.showPlayer(plugin, player);
            }
        }
    }
}
