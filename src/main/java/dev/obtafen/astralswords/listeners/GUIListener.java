package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.gui.CraftableGUI;
import dev.obtafen.astralswords.gui.SwordGUI;
import dev.obtafen.astralswords.gui.SwordSelectionGUI;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;

import java.util.HashMap;
import java.util.Map;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

/**
 * Recognises this plugin's menus by their plain-text title and always cancels clicks in them, so
 * no menu item can be taken out.
 */
public class GUIListener implements Listener {
    private final SwordTracker swordTracker;
    /**
     * Records which menu opened each player's recipe view, so Back can return there. The flag is
     * removed when Back is used or the view is closed, and a missing flag falls back to the main
     * menu.
     */
    private static final Map<Player, Boolean> cameFromCraftable = new HashMap<>();

    public GUIListener(SwordTracker swordTracker) {
        this.swordTracker = swordTracker;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        // The "Recipe" suffix matches every recipe view title.
        if (!title.equals(SwordGUI.MAIN_GUI_TITLE) && !title.startsWith(CraftableGUI.CRAFTABLE_GUI_TITLE) &&
            !title.equals("No Craftable Swords Available") && !title.equals(SwordSelectionGUI.SELECTION_GUI_TITLE) && !title.endsWith("Recipe")) return;
        
        event.setCancelled(true);

        // Handle sword selection GUI
        if (title.equals(SwordSelectionGUI.SELECTION_GUI_TITLE)) {
            if (event.getCurrentItem() == null) return;
            // The selection must be handled before closeInventory, because the close handler below
            // removes the pending selection.
            SwordSelectionGUI.handleSelection(player, event.getSlot());
            player.closeInventory();
            return;
        }

        // Handle main menu clicks - any sword icon opens its recipe view
        if (title.equals(SwordGUI.MAIN_GUI_TITLE)) {
            if (event.getCurrentItem() == null || !event.getCurrentItem().hasItemMeta() || 
                event.getCurrentItem().getItemMeta().displayName() == null) return;
            
            String swordName = PlainTextComponentSerializer.plainText().serialize(event.getCurrentItem().getItemMeta().displayName());
            CelestialSword sword = CelestialSword.getByName(swordName);
            if (sword != null) {
                cameFromCraftable.put(player, false);  // Mark that we came from main GUI
                SwordGUI.openRecipeGUI(player, sword);
            }
            return;
        }

        // Handle craftable GUI clicks
        if (title.startsWith(CraftableGUI.CRAFTABLE_GUI_TITLE) || title.equals("No Craftable Swords Available")) {
            // Try pagination navigation first
            if (CraftableGUI.handleNavigation(player, swordTracker, event.getSlot())) {
                return;
            }

            // If not navigation, must be a sword icon click
            if (event.getCurrentItem() != null && event.getCurrentItem().hasItemMeta() && 
                event.getCurrentItem().getItemMeta().displayName() != null) {
                String displayName = PlainTextComponentSerializer.plainText().serialize(event.getCurrentItem().getItemMeta().displayName());
                
                // Skip navigation items
                if (displayName.equals("Craftable Astral Swords") || displayName.equals("How to Craft")) return;
                
                // Try to get sword
                CelestialSword sword = CelestialSword.getByName(displayName);
                if (sword != null) {
                    cameFromCraftable.put(player, true);  // Mark that we came from craftable GUI
                SwordGUI.openRecipeGUI(player, sword);
                }
            }
            return;
        }

        // Handle back button in recipe view
        if (title.endsWith("Recipe")) {
            // Slot 26 holds the back button; clicks on other slots in a recipe view do nothing.
            if (event.getSlot() == 26) {  // Back button slot
                Boolean fromCraftable = cameFromCraftable.remove(player);  // Get and remove the flag
                if (fromCraftable != null && fromCraftable) {
                    CraftableGUI.openCraftableGUI(player, swordTracker);
                } else {
                SwordGUI.openMainGUI(player);
                }
            }
            return;
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player)) return;
        Player player = (Player) event.getPlayer();

        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        if (title.equals(SwordSelectionGUI.SELECTION_GUI_TITLE)) {
            // Closing the chooser by any route discards the pending selection.
            SwordSelectionGUI.removePendingSelection(player);
        } else if (title.endsWith("Recipe")) {
            // A recipe view closed without Back (logging out closes it too) needs its flag no more.
            cameFromCraftable.remove(player);
        }
    }
}
