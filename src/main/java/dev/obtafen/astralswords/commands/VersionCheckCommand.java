/*
 * Asks Modrinth, through ModrinthVersionChecker, whether a newer AstralSwords release exists. This
 * runs either on demand for one sender or in the background for admins. Both paths rely on the
 * static plugin reference set by setPlugin. Both report results from the checker's callback rather
 * than from a return value.
 */
package dev.obtafen.astralswords.commands;

import dev.obtafen.astralswords.AstralSwords;
import dev.obtafen.astralswords.ModrinthVersionChecker;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class VersionCheckCommand {
    // Modrinth accepts the project slug wherever it takes the project id.
    private static final String MODRINTH_PROJECT_ID = "astralswords";
    /**
     * Set from outside through setPlugin; it is null until then and is passed to every checker
     * this class creates.
     */
    private static AstralSwords plugin;

    public static void setPlugin(AstralSwords pluginInstance) {
        plugin = pluginInstance;
    }

    public static boolean handleVersionCheck(CommandSender sender, String[] args) {
        // This runs after RecipeCommand has already required astral.update, so senders reaching a
        // check hold both nodes.
        if (!sender.hasPermission("astral.admin")) {
            sender.sendMessage(Component.text("You don't have permission to use this command!")
                    .color(NamedTextColor.RED));
            return true;
        }

        return checkForUpdates(sender);
    }

    private static boolean checkForUpdates(CommandSender sender) {
        sender.sendMessage(Component.text("Checking for new versions on Modrinth...")
                .color(NamedTextColor.YELLOW));

        // The callback reacts to the checker's result. Players get a reminder sent to them and
        // console senders get the console reminder. The two failure cases grouped below share one
        // connection message.
        new ModrinthVersionChecker(plugin, MODRINTH_PROJECT_ID, checker -> {
            switch (checker.getResult()) {
                case NO_UPDATE:
                    sender.sendMessage(Component.text("You are running the latest version of AstralSwords!")
                            .color(NamedTextColor.GREEN));
                    break;

                case UPDATE_AVAILABLE:
                    if (sender instanceof Player) {
                        checker.sendVersionReminder((Player) sender);
                    } else {
                        checker.sendConsoleReminder();
                    }
                    break;

                case FAIL_API:
                case FAIL_BADID:
                    sender.sendMessage(Component.text("Failed to check for updates. Could not connect to Modrinth API.")
                            .color(NamedTextColor.RED));
                    break;

                case FAIL_NOVERSION:
                    sender.sendMessage(Component.text("Failed to check for updates. No versions found on Modrinth.")
                            .color(NamedTextColor.RED));
                    break;

                default:
                    sender.sendMessage(Component.text("An unknown error occurred while checking for updates.")
                            .color(NamedTextColor.RED));
                    break;
            }
        });

        // True is returned once the checker has been created; what the sender sees comes only from
        // the callback.
        return true;
    }

    /**
     * Sends nothing when there is no update or the check fails; only an available update is passed
     * to broadcastVersionReminder with the astral.admin node.
     */
    public static void checkForNewVersionInBackground() {
        new ModrinthVersionChecker(plugin, MODRINTH_PROJECT_ID, checker -> {
            if (checker.getResult() == ModrinthVersionChecker.CheckResult.UPDATE_AVAILABLE) {
                checker.broadcastVersionReminder("astral.admin");
            }
        });
    }
}
