/*
 * Keeps an in-memory set of trusted player UUIDs for each owner, shared through static methods:
 * trustPlayer adds to the owner's set and creates it on first use, untrustPlayer removes from it,
 * and isTrusted tests membership.
 */
package dev.obtafen.astralswords.managers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.entity.Player;

public class TrustManager {
    private static final Map<UUID, Set<UUID>> trustedPlayers = new HashMap<>();

    public static void trustPlayer(Player owner, Player trusted) {
        // Trusting the same player twice leaves one entry, because the set ignores duplicates.
        trustedPlayers.computeIfAbsent(owner.getUniqueId(), k -> new HashSet<>())
                     .add(trusted.getUniqueId());
    }

    public static void untrustPlayer(Player owner, Player trusted) {
        Set<UUID> trustedSet = trustedPlayers.get(owner.getUniqueId());
        // An owner who never trusted anyone has no set, so there is nothing to remove.
        if (trustedSet != null) {
            trustedSet.remove(trusted.getUniqueId());
        }
    }

    public static boolean isTrusted(Player owner, Player target) {
        Set<UUID> trustedSet = trustedPlayers.get(owner.getUniqueId());
        // Only the owner's set is consulted, so trust runs one way.
        if (trustedSet != null && trustedSet.contains(target.getUniqueId())) {
            return true;
        }
        return false;
    }
}
