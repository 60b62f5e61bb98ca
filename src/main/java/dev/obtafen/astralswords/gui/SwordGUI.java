package dev.obtafen.astralswords.gui;

import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.utils.GUIUtils;

import java.util.Arrays;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

/**
 * GUI for viewing all Astral Swords recipes
 */
public class SwordGUI {

    // Main recipes GUI title
    public static final String MAIN_GUI_TITLE = "Astral Swords Recipes";

    /**
     * Opens the main recipes GUI showing all enabled swords
     *
     * @param player The player to open the GUI for
     */
    public static void openMainGUI(Player player) {
        // Get enabled swords only
        CelestialSword[] enabledSwords = Arrays.stream(CelestialSword.values())
                .filter(sword -> sword.isCraftingEnabled())
                .toArray(CelestialSword[]::new);
        
        // Calculate required inventory size based on number of enabled swords
        int totalSwords = enabledSwords.length;
        // Chest inventories take a multiple of 9 slots, so the count is rounded up to whole rows
        // with integer division. For example, 10 swords give (10 + 8) / 9 = 2 rows, or 18 slots,
        // and zero swords still get one row.
        int rows = Math.max(1, (totalSwords + 8) / 9); // Ensure at least 1 row, round up to nearest row
        int size = rows * 9;
        
        Inventory gui = Bukkit.createInventory(null, size, Component.text(MAIN_GUI_TITLE));

        // Add each enabled sword to the GUI using the shared utility method
        for (int i = 0; i < enabledSwords.length; i++) {
            // Slot i holds the i-th enabled sword in CelestialSword.values() order.
            gui.setItem(i, GUIUtils.createSwordItem(enabledSwords[i], true));
        }

        // Open the GUI for the player
        player.openInventory(gui);
    }

    /**
     * Opens a recipe GUI for a specific sword
     *
     * @param player The player to open the GUI for
     * @param sword The sword to show the recipe for
     */
    public static void openRecipeGUI(Player player, CelestialSword sword) {
        // Create the recipe GUI and let the sword fill in its recipe
        Inventory gui = Bukkit.createInventory(null, 27, LegacyComponentSerializer.legacySection().deserialize(sword.getRecipeTitle()));
        // The sword lays out its own recipe in the 27 slots created above.
        sword.fillRecipeInventory(gui);
        
        // Open the GUI for the player
        player.openInventory(gui);
    }
}
