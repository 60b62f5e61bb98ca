package dev.obtafen.astralswords.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Each player's ability key and whether the next key press sets it, held only in memory per
 * player UUID. A player with no stored key uses "F", the off-hand key the sword lore names.
 */
public class TriggerManager {
    private static final Map<UUID, String> playerTriggers = new HashMap<>();
    private static final Set<UUID> listeningPlayers = new HashSet<>();

    public static String getPlayerTrigger(Player player) {
        return playerTriggers.getOrDefault(player.getUniqueId(), "F");
    }

    public static void setPlayerTrigger(Player player, String trigger) {
        playerTriggers.put(player.getUniqueId(), trigger);
    }

    public static boolean isListeningForTrigger(Player player) {
        return listeningPlayers.contains(player.getUniqueId());
    }

    public static void setListeningForTrigger(Player player, boolean listening) {
        if (listening) {
            listeningPlayers.add(player.getUniqueId());
        } else {
            listeningPlayers.remove(player.getUniqueId());
        }
    }

    public static void clearListeningPlayers() {
        listeningPlayers.clear();
    }
}
