/*
 * Draws a 20-segment cooldown bar with a seconds counter on a player's action bar. It can also
 * keep that bar refreshed through a repeating sync scheduler task, one per player id, kept in a
 * static map. startPersistentCooldown first cancels any earlier task for the player. Each tick the
 * task recomputes the seconds left from endTime, given in epoch millis. At zero it cancels itself
 * and shows a ready message.
 */
package dev.obtafen.astralswords.managers;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class ActionBarManager {
    private static final Map<UUID, Integer> cooldownTasks = new HashMap<>();

    public static void showCooldown(Player player, String swordName, long remainingCooldown) {
        int barLength = 20;
        // The fill fraction is seconds left over 20, so the bar is full at 20 s or more. For
        // example, 5 s gives ceil(0.25 * 20) = 5 red segments and 15 grey ones.
        int filledBars = (int)Math.ceil((remainingCooldown / 20.0) * barLength);

        StringBuilder cooldownBar = new StringBuilder("§c");
        for (int i = 0; i < barLength; i++) {
            // Filled segments inherit the red code from the prefix; once a grey segment is
            // written, its colour code carries on.
            cooldownBar.append(i < filledBars ? "█" : "§7█");
        }

        String message = String.format("§6%s §7[%s§7] §c%ds",
            swordName,
            cooldownBar.toString(),
            remainingCooldown);

        player.sendActionBar(Component.text(message));
    }

    public static void startPersistentCooldown(Plugin plugin, Player player, String swordName, long endTime) {
        UUID playerId = player.getUniqueId();
        // Cancelling first keeps each player to at most one running task, so two timers cannot
        // overwrite each other's bar.
        stopPersistentCooldown(player);

        // Runs immediately, then every tick.
        int taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            // Integer division truncates, so with 999 ms left this is 0 and the ready branch is
            // taken.
            long remainingCooldown = (endTime - System.currentTimeMillis()) / 1000;
            if (remainingCooldown <= 0) {
                // Removing and cancelling the task here sends the ready text at most once. The
                // clear must come before the ready text, or the empty bar would replace it.
                stopPersistentCooldown(player);
                // Only show ready message once
                player.sendActionBar(Component.text(String.format("§a%s is ready!", swordName)));
            } else {
                showCooldown(player, swordName, remainingCooldown);
            }
        }, 0L, 1L);

        // Stored after scheduling; stopPersistentCooldown finds the task through this id.
        cooldownTasks.put(playerId, taskId);
    }

    public static void stopPersistentCooldown(Player player) {
        UUID playerId = player.getUniqueId();
        Integer taskId = cooldownTasks.remove(playerId);
        if (taskId != null) {
            Bukkit.getScheduler().cancelTask(taskId);
            // The bar is blanked only when a task existed, so a stop with no task leaves the
            // current action-bar text alone.
            player.sendActionBar(Component.empty());
        }
    }

    public static void sendMessage(Player player, String message) {
        player.sendActionBar(Component.text(message));
    }
}
