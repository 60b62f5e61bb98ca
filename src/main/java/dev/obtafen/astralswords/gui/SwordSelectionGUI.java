package dev.obtafen.astralswords.gui;

import dev.obtafen.astralswords.utils.GUIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI for choosing between the Celestial Sword a player has and one lying on the ground
 */
public class SwordSelectionGUI {

    // GUI title
    public static final String SELECTION_GUI_TITLE = "Choose Your Sword";
    
    // Map to track players with pending sword selections
    private static final Map<UUID, Item> pendingGroundItems = new HashMap<>();

    /**
     * Opens the sword selection GUI for a player
     *
     * @param player The player to open the GUI for
     * @param currentSword The sword the player currently has in their inventory
     * @param groundItem The sword item on the ground
     */
    public static void openSelectionGUI(Player player, ItemStack currentSword, Item groundItem) {
        // Store the ground item for this player
        pendingGroundItems.put(player.getUniqueId(), groundItem);
        
        // Create the inventory (27 slots)
        Inventory gui = Bukkit.createInventory(null, 27, Component.text(SELECTION_GUI_TITLE));
        
        // Add the current sword to the left side
        gui.setItem(11, createDisplayItem(currentSword, "\u00a7aKeep This Sword", 
                "\u00a77This is the sword you currently have", 
                "\u00a77Click to keep this sword and close the GUI"));
        
        // Add the ground sword to the right side
        ItemStack groundSword = groundItem.getItemStack();
        gui.setItem(15, createDisplayItem(groundSword, "\u00a7eTake This Sword", 
                "\u00a77This is the sword on the ground", 
                "\u00a7cYour current sword will be deleted",
                "\u00a77Click to take this sword"));
        
        // Create the divider item
        ItemStack divider = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta dividerMeta = divider.getItemMeta();
        dividerMeta.displayName(LegacyComponentSerializer.legacySection().deserialize("\u00a78Choose one sword"));
        divider.setItemMeta(dividerMeta);
        
        // Fill empty slots with the divider
        for (int i = 0; i < 27; i++) {
            // Every slot except the two choices gets the pane. Clicks on it reach handleSelection,
            // which returns false for them.
            if (i != 11 && i != 15 && gui.getItem(i) == null) {
                gui.setItem(i, divider);
            }
        }
        
        // Open the GUI for the player
        player.openInventory(gui);
    }
    
    /**
     * Creates a display item with custom name and lore
     * 
     * @param baseItem The base item to clone
     * @param title The display name to set
     * @param loreLines The lore lines to add
     * @return The modified item
     */
    private static ItemStack createDisplayItem(ItemStack baseItem, String title, String... loreLines) {
        // Work on a clone so the new name and lore appear only in the GUI, not on the player's
        // sword or the ground item.
        ItemStack displayItem = baseItem.clone();
        ItemMeta meta = displayItem.getItemMeta();
        
        if (meta != null) {
            // Set the display name
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(title));
            
            // Add existing lore first if any
            List<Component> lore = new ArrayList<>();
            // The separator is added only when there is earlier lore to divide from the new lines.
            if (meta.hasLore() && meta.lore() != null) {
                lore.addAll(meta.lore());
                lore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a78-----------------"));
            }
            
            // Add the new lore lines
            for (String line : loreLines) {
                lore.add(LegacyComponentSerializer.legacySection().deserialize(line));
            }
            
            meta.lore(lore);
            displayItem.setItemMeta(meta);
        }
        
        return displayItem;
    }
    
    /**
     * Handles a click in the sword selection GUI
     * 
     * @param player The player who clicked
     * @param slot The slot that was clicked
     * @return True if the click was handled, false otherwise
     */
    public static boolean handleSelection(Player player, int slot) {
        // Slots 11 and 15 must match the positions used in openSelectionGUI.
        if (slot == 11) {
            // Player chose to keep their current sword
            player.sendMessage("\u00a7aYou chose to keep your current sword.");
            
            // Remove from pending selections
            pendingGroundItems.remove(player.getUniqueId());
            // Keeping the current sword moves no items; only the pending entry is cleared.
            return true;
        } else if (slot == 15) {
            // Player chose to take the ground sword
            Item groundItem = pendingGroundItems.get(player.getUniqueId());
            // The ground entity may have been removed since the GUI opened. In that case the
            // player's inventory is left unchanged.
            if (groundItem != null && !groundItem.isDead()) {
                // Find and remove the player's current sword in their inventory
                for (int i = 0; i < player.getInventory().getSize(); i++) {
                    ItemStack item = player.getInventory().getItem(i);
                    // Only the first slot holding a recognised sword is cleared, and the break
                    // stops any further swords from being removed.
                    if (GUIUtils.getSwordFromItem(item) != null) {
                        // Found a celestial sword, remove it
                        player.getInventory().setItem(i, null);
                        break;
                    }
                }
                
                // Give the ground sword to the player
                ItemStack groundSword = groundItem.getItemStack().clone();
                // The old sword's slot was cleared before this add, so that slot is free for the
                // new sword. The clone above is taken before the ground entity is removed.
                player.getInventory().addItem(groundSword);
                
                // Remove the ground item
                groundItem.remove();
                
                player.sendMessage("\u00a7aYou chose to take the new sword. Your old sword has been deleted.");
            } else {
                player.sendMessage("\u00a7cThe sword on the ground is no longer available.");
            }
            
            // Remove from pending selections
            pendingGroundItems.remove(player.getUniqueId());
            // The entry is cleared on both outcomes, so a repeated click on slot 15 finds no entry
            // and gets the unavailable message.
            return true;
        }
        
        // This covers the divider slots and any other slot outside the two choices.
        return false;
    }
    
    /**
     * Checks if a player has a pending sword selection
     * 
     * @param player The player to check
     * @return True if the player has a pending selection, false otherwise
     */
    public static boolean hasPendingSelection(Player player) {
        // True from openSelectionGUI until a choice is made or removePendingSelection runs.
        return pendingGroundItems.containsKey(player.getUniqueId());
    }
    
    /**
     * Removes a player from the pending selections map
     * 
     * @param player The player to remove
     */
    public static void removePendingSelection(Player player) {
        pendingGroundItems.remove(player.getUniqueId());
    }
}
