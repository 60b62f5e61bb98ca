/*
 * Contract each sword ability fulfils: activation plus per-player cooldown tracking, where
 * cooldowns count only when CooldownManager.isCooldownEnabled returns true for that player.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.CooldownManager;

import org.bukkit.entity.Player;

public interface SwordAbility {
    void activate(Player player);

    boolean isOnCooldown(Player player);

    void startCooldown(Player player);

    void clearCooldown(Player player);

    default boolean shouldApplyCooldown(Player player) {
        return CooldownManager.isCooldownEnabled(player);
    }
}
