package dev.obtafen.astralswords.managers;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class CooldownManager {
    /**
     * Only players who opted out are stored; a player absent from the set has cooldowns enabled.
     * The set lives only in memory.
     */
    private static final Set<UUID> cooldownDisabledPlayers = new HashSet<>();

    /**
     * Checks if cooldowns are enabled for a player
     */
    public static boolean isCooldownEnabled(Player player) {
        // Cooldowns count as enabled unless the player's UUID is in the opt-out set.
        return !cooldownDisabledPlayers.contains(player.getUniqueId());
    }

    /**
     * Sets the cooldown state for a player
     */
    public static void setCooldownEnabled(Player player, boolean enabled) {
        UUID playerId = player.getUniqueId();

        if (enabled) {
            cooldownDisabledPlayers.remove(playerId);
        } else {
            cooldownDisabledPlayers.add(playerId);
        }
    }

    /**
     * Toggles the cooldown state for a player
     * @return the new state (true = enabled, false = disabled)
     */
    public static boolean toggleCooldown(Player player) {
        UUID playerId = player.getUniqueId();

        // Unlike setCooldownEnabled, this also messages the player with the new state.
        if (cooldownDisabledPlayers.contains(playerId)) {
            cooldownDisabledPlayers.remove(playerId);
            player.sendMessage("§aCooldowns have been enabled for you.");
            return true;
        } else {
            cooldownDisabledPlayers.add(playerId);
            player.sendMessage("§cCooldowns have been disabled for you.");
            return false;
        }
    }
}
