/*
 * Toggles whether a player is waiting to pick a key for sword abilities. The first call turns
 * listening on in TriggerManager and shows the current trigger; a second call before a key is
 * chosen turns it off again.
 */
package dev.obtafen.astralswords.commands;

import dev.obtafen.astralswords.managers.TriggerManager;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TriggerCommand {

    public static boolean handleTrigger(CommandSender sender, String[] args) {
        if (sender instanceof Player) {
            Player player = (Player) sender;

            if (!sender.hasPermission("astral.trigger")) {
                sender.sendMessage("§cYou don't have permission to use this command!");
                return true;
            }

            // Checking the listening state first is what lets the same command act as a cancel;
            // without it, a repeat call would just restart the prompt.
            if (TriggerManager.isListeningForTrigger(player)) {
                TriggerManager.setListeningForTrigger(player, false);
                player.sendMessage("§cTrigger selection cancelled.");
                return true;
            }

            TriggerManager.setListeningForTrigger(player, true);
            player.sendMessage("§6=== §eCelestial Swords Trigger Setup §6===");
            player.sendMessage("§ePress the key you want to use for activating sword abilities.");
            player.sendMessage("§eCurrently using: §b" + TriggerManager.getPlayerTrigger(player));
            player.sendMessage("§7Type /csword trigger again to cancel.");
            return true;
        }
        sender.sendMessage("§cThis command can only be used by players!");
        return true;
    }
}
