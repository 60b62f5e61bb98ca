/*
 * Builds and sends the chat text for the /cs command. One method sends a help listing whose admin
 * lines depend on the sender's permissions. These lines are plain strings styled with legacy
 * section-sign colour codes. The other method sends a creator card built as an Adventure
 * component, which carries a clickable link.
 */
package dev.obtafen.astralswords.utils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.command.CommandSender;

public class CommandUtils {

    /**
     * The header, the six player commands and the creator line are always sent, so a sender with
     * none of the four permissions sees eight lines. The permission-gated lines always appear
     * between the player commands and the creator line.
     */
    public static void sendHelpMessage(CommandSender sender) {
        sender.sendMessage("§6=== §eCelestial Swords Commands §6===");
        sender.sendMessage("§e/cs recipes §7- View all available sword recipes");
        sender.sendMessage("§e/cs craftable §7- View swords you can craft");
        sender.sendMessage("§e/cs trust <player> §7- Trust a player with your swords");
        sender.sendMessage("§e/cs untrust <player> §7- Untrust a player");
        sender.sendMessage("§e/cs trigger §7- Change your ability activation key");
        sender.sendMessage("§e/cs ability §7- Activate your currently held sword's ability");

        // Each permission is checked on its own, so a sender can see any combination of these
        // admin blocks.
        if (sender.hasPermission("astral.give")) {
            sender.sendMessage("§e/cs give <player> <sword-name> §7- Give a sword to a player");
            sender.sendMessage("§e/cs give <player> <sword-name> materials §7- Give sword crafting materials");
            sender.sendMessage("§e/cs give <player> all §7- Give all celestial swords");
        }

        if (sender.hasPermission("astral.cooldowns")) {
            sender.sendMessage("§e/cs cooldown §7- Toggle ability cooldowns");
        }

        if (sender.hasPermission("astral.togglecraft")) {
            sender.sendMessage("§e/cs craft <sword-name> on|off §7- Enable/disable crafting");
        }

        if (sender.hasPermission("astral.reload")) {
            sender.sendMessage("§e/cs reload §7- Reload the plugin configuration");
        }
        
        sender.sendMessage("§e/cs creator §7- Show plugin creator information");
    }

    /**
     * Each appended part becomes a child of the gold bold header, so it inherits that style unless
     * it sets its own. The "Created by" part therefore turns bold off explicitly. Clicking the
     * last part makes the client open the profile link.
     */
    public static void sendCreatorMessage(CommandSender sender) {
        Component message = Component.text("=== Plugin Creator ===")
                .color(NamedTextColor.GOLD)
                .decoration(TextDecoration.BOLD, true)
                .appendNewline()
                .append(Component.text("Created by: ")
                        .color(NamedTextColor.YELLOW)
                        .decoration(TextDecoration.BOLD, false))
                .append(Component.text("ExampleDev")
                        .color(NamedTextColor.AQUA))
                .appendNewline()
                .append(Component.text("Click here to visit creator's profile")
                        .color(NamedTextColor.GREEN)
                        .clickEvent(ClickEvent.openUrl("https://creator.example/user/ExampleDev")));

        sender.sendMessage(message);
    }
}
