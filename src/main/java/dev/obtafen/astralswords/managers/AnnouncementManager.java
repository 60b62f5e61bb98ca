/*
 * Broadcasts a chat announcement to every online player when a sword is crafted. It fills a random
 * template from one of two arrays, chosen by a static flag. The message is then split around the
 * sword's display name, which becomes a bold, type-coloured component with a hover tooltip, with
 * gold text on either side. Two static flags, both on by default, gate the whole announcement and
 * whether the crafter's name appears in the text and tooltip. Their setters return the value just
 * stored.
 */
package dev.obtafen.astralswords.managers;

import dev.obtafen.astralswords.models.CelestialSword;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class AnnouncementManager {

    /**
     * Every template holds {sword_name}, which the split below relies on to place the hover
     * component.
     */
    private static final String[] CRAFT_TEMPLATES = {
            "{player} has forged the {sword_name}, unleashing its power upon the realm!",
            "The legendary {sword_name} has been crafted by {player}!",
            "A new {sword_name} enters the world, forged by the hands of {player}!",
            "The skies tremble as {player} creates the mighty {sword_name}!",
            "Behold! {player} has crafted the {sword_name}!"
    };

    /**
     * These contain no {player}, so the player-name replace below leaves them unchanged.
     */
    private static final String[] ANONYMOUS_CRAFT_TEMPLATES = {
            "An anonymous has forged the {sword_name}, unleashing its power upon the realm!",
            "The legendary {sword_name} has been crafted by an unknown warrior!",
            "A new {sword_name} enters the world, forged by mysterious hands!",
            "The skies tremble as a hidden craftsman creates the mighty {sword_name}!",
            "Behold! The {sword_name} has been crafted by someone in the shadows!"
    };

    private static boolean announcementsEnabled = true;

    private static boolean announcePlayerNames = true; // Default to showing player names

    public static void announceSwordCrafting(Player player, CelestialSword sword) {
        if (!announcementsEnabled) {
            return;
        }

        // Select the appropriate template based on announcePlayerNames setting
        String template;
        if (announcePlayerNames) {
            // Math.random() is in [0, 1), so multiplying by the length 5 and truncating yields an
            // index from 0 to 4.
            template = CRAFT_TEMPLATES[(int)(Math.random() * CRAFT_TEMPLATES.length)];
        } else {
            template = ANONYMOUS_CRAFT_TEMPLATES[(int)(Math.random() * ANONYMOUS_CRAFT_TEMPLATES.length)];
        }

        String message = template.replace("{player}", player.getName());
        message = message.replace("{sword_name}", sword.getDisplayName());

        // Create a hoverable text component for the sword name
        TextComponent.Builder announcementBuilder = Component.text();

        // Split the formatted message at the sword name
        int swordNameIndex = message.indexOf(sword.getDisplayName());

        // The split is at the first occurrence of the name. For "Behold! Steve has crafted the
        // Windblade!" the parts are "Behold! Steve has crafted the ", "Windblade" and "!".
        if (swordNameIndex != -1) {
            // Add the text before sword name
            announcementBuilder.append(
                    Component.text(message.substring(0, swordNameIndex), NamedTextColor.GOLD)
            );

            // Create hover tooltip with sword info
            TextComponent swordComponent = Component.text()
                    .content(sword.getDisplayName())
                    .color(getColorForSwordType(sword))
                    .decoration(TextDecoration.BOLD, true)
                    .build();

            // Create hover text with sword details
            TextComponent.Builder hoverTextBuilder = Component.text()
                    .append(Component.text(sword.getDisplayName(), NamedTextColor.GOLD, TextDecoration.BOLD))
                    .append(Component.newline())
                    .append(Component.text("Type: " + sword.getSwordType().name(), NamedTextColor.GRAY));

            // Add player name to hover text if announce-name is enabled
            if (announcePlayerNames) {
                // The tooltip credits the crafter only when names are announced, matching the
                // choice of template above.
                hoverTextBuilder
                        .append(Component.newline())
                        .append(Component.text("Crafted by: " + player.getName(), NamedTextColor.AQUA));
            }

            // Adventure components are immutable, so the hoverEvent call that follows returns a
            // new component, which must be reassigned.
            TextComponent hoverText = hoverTextBuilder.build();

            // Apply hover event using HoverEvent.showText()
            swordComponent = swordComponent.hoverEvent(HoverEvent.showText(hoverText));

            // Add the sword component
            announcementBuilder.append(swordComponent);

            // Add the text after sword name
            announcementBuilder.append(
                    Component.text(message.substring(swordNameIndex + sword.getDisplayName().length()), NamedTextColor.GOLD)
            );
        } else {
            // Fallback if sword name not found in message
            announcementBuilder.append(Component.text(message, NamedTextColor.GOLD));
        }

        TextComponent announcement = announcementBuilder.build();

        // Announce to all players
        for (Player onlinePlayer : Bukkit.getOnlinePlayers()) {
            // The same built component instance is sent to each player.
            onlinePlayer.sendMessage(announcement);
        }
    }

    private static TextColor getColorForSwordType(CelestialSword sword) {
        // Chooses the colour of the sword name in the announcement from the sword's type; any
        // other type gets yellow.
        switch (sword.getSwordType()) {
            case DUELIST:
                return NamedTextColor.RED;
            case INITIATOR:
                return NamedTextColor.AQUA;
            case CONTROLLER:
                return NamedTextColor.DARK_PURPLE;
            case SENTINEL:
                return NamedTextColor.GREEN;
            default:
                return NamedTextColor.YELLOW;
        }
    }

    public static boolean setSwordAnnouncementsEnabled(boolean enabled) {
        // Held only in this static field; nothing shown here writes it to a file.
        announcementsEnabled = enabled;
        return announcementsEnabled;
    }

    public static boolean areSwordAnnouncementsEnabled() {
        return announcementsEnabled;
    }

    public static boolean setAnnouncePlayerNames(boolean enabled) {
        announcePlayerNames = enabled;
        return announcePlayerNames;
    }

    public static boolean isAnnouncePlayerNamesEnabled() {
        return announcePlayerNames;
    }
}
