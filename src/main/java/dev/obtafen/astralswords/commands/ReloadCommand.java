/*
 * Runs the reload subcommand through a static ConfigManager that must be injected with
 * setConfigManager before any reload can succeed.
 */
package dev.obtafen.astralswords.commands;

import dev.obtafen.astralswords.managers.ConfigManager;

import org.bukkit.command.CommandSender;

public class ReloadCommand {
    private static ConfigManager configManager;

    public static void setConfigManager(ConfigManager cfgManager) {
        configManager = cfgManager;
    }

    public static boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("astral.reload")) {
            sender.sendMessage("§cYou don't have permission to use this command!");
            return true;
        }

        // Without that injection the command reports an error instead of failing on a null
        // reference.
        if (configManager == null) {
            sender.sendMessage("§cConfig manager not initialized!");
            return true;
        }

        // The success message is sent only after reloadConfigurations returns without throwing.
        configManager.reloadConfigurations();
        sender.sendMessage("§aSuccessfully reloaded AstralSwords configurations!");

        return true;
    }
}
