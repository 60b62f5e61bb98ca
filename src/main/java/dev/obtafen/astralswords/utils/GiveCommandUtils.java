/*
 * Carries out the give subcommands. It puts one sword, every sword, or a sword's recipe materials
 * into a target's inventory, then reports to the sender and to the target. Swords are built by
 * GUIUtils without the recipe hint.
 */
package dev.obtafen.astralswords.utils;

import dev.obtafen.astralswords.models.CelestialSword;

import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class GiveCommandUtils {

    /**
     * The target gets its own notice only when it is a different object from the sender. A player
     * giving to themself sees only the sender line.
     */
    public static void giveSword(CommandSender sender, Player target, CelestialSword sword) {
        ItemStack swordItem = GUIUtils.createSwordItem(sword, false);
        target.getInventory().addItem(swordItem);

        sender.sendMessage("§aGave " + sword.getDisplayName() + " §ato " + target.getName());

        if (sender != target) {
            target.sendMessage("§aYou received a " + sword.getDisplayName() + "§a!");
        }
    }

    public static void giveAllSwords(CommandSender sender, Player target) {
        // Runs giveSword once per enum constant. The sender gets one line per sword plus this
        // summary, and a separate target gets one notice per sword.
        for (CelestialSword sword : CelestialSword.values()) {
            giveSword(sender, target, sword);
        }

        sender.sendMessage("§aGave all Celestial Swords to " + target.getName());
    }

    public static void giveMaterials(CommandSender sender, Player target, CelestialSword sword) {
        // Null recipe slots are skipped. Each non-null slot adds one item, so a material used in
        // three slots is given three times.
        Material[] materials = sword.getRecipe();

        for (Material material : materials) {
            if (material != null) {
                ItemStack item = new ItemStack(material);
                target.getInventory().addItem(item);
            }
        }

        sender.sendMessage("§aGave crafting materials for " + sword.getDisplayName() + " §ato " + target.getName());

        if (sender != target) {
            target.sendMessage("§aYou received crafting materials for " + sword.getDisplayName() + "§a!");
        }
    }
}
