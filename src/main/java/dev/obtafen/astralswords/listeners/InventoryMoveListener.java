package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.gui.CraftableGUI;
import dev.obtafen.astralswords.gui.SwordGUI;
import dev.obtafen.astralswords.models.CelestialSword;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/**
 * Limits each player to one celestial sword unless they hold astral.multisword. HIGH priority runs
 * after normal-priority listeners.
 */
public class InventoryMoveListener implements Listener {
    /**
     * PermissionDefault.FALSE means even operators lack it unless it is granted explicitly.
     */
    private static final Permission MULTI_SWORD_PERMISSION = new Permission(
        "astral.multisword",
        "Allows players to hold more than one celestial sword",
        PermissionDefault.FALSE
    );

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        // The recipe menus are skipped, since GUIListener cancels every click in them.
        if (title.equals(SwordGUI.MAIN_GUI_TITLE) || title.startsWith(CraftableGUI.CRAFTABLE_GUI_TITLE) || title.endsWith("Recipe")) return;

        // Check the sword being moved
        ItemStack clickedItem = event.getCurrentItem();
        // Checks the stack in the clicked slot, then the cursor stack below. Either can cancel the
        // click, close the inventory and send the message.
        if (clickedItem != null && isCelestialSword(clickedItem) && !player.hasPermission(MULTI_SWORD_PERMISSION) && hasOtherCelestialSword(player, clickedItem, player.getInventory().equals(event.getClickedInventory()))) {
            event.setCancelled(true);
            player.sendMessage("§cYou cannot hold more than one Celestial Sword at a time.");
            player.closeInventory();
        }

        // Also check the cursor item in case of swapping
        ItemStack cursorItem = event.getCursor();
        // The cursor check covers placing or swapping a sword that is already held on the cursor.
        if (cursorItem != null && isCelestialSword(cursorItem) && !player.hasPermission(MULTI_SWORD_PERMISSION) && hasOtherCelestialSword(player, cursorItem, false)) {
            event.setCancelled(true);
            player.sendMessage("§cYou cannot hold more than one Celestial Sword at a time.");
            player.closeInventory();
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        // Get the item being dragged (from cursor) and check if dragging it would create a duplicate
        ItemStack draggedItem = event.getOldCursor();
        if (draggedItem != null && isCelestialSword(draggedItem) && !player.hasPermission(MULTI_SWORD_PERMISSION) && hasOtherCelestialSword(player, draggedItem, false)) {
            event.setCancelled(true);
            player.sendMessage("§cYou cannot hold more than one Celestial Sword at a time.");
            player.closeInventory();
        }
    }

    private boolean isCelestialSword(ItemStack item) {
        if (item == null || !item.hasItemMeta() || item.getItemMeta().displayName() == null) return false;
        String itemName = PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
        return CelestialSword.getByName(itemName) != null;
    }

    /**
     * Returns true if the inventory holds a celestial sword of a different type than excludeItem,
     * or more than one of the same type, excludeItem counted when it is not in the inventory (a
     * chest's, or on the cursor). For example, one Skyfall Blade counts 1 and returns false; two
     * return true. getContents covers every player inventory slot.
     */
    private boolean hasOtherCelestialSword(Player player, ItemStack excludeItem, boolean inInventory) {
        // If we're checking a specific item being moved/dragged, count total celestial swords
        if (excludeItem != null && isCelestialSword(excludeItem)) {
            String excludeSwordName = PlainTextComponentSerializer.plainText().serialize(excludeItem.getItemMeta().displayName());
            CelestialSword excludeSword = CelestialSword.getByName(excludeSwordName);
            
            // Count how many swords of this type the player has
            int sameTypeCount = inInventory ? 0 : 1;
            for (ItemStack item : player.getInventory().getContents()) {
                if (item != null && isCelestialSword(item)) {
                    String itemName = PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
                    CelestialSword itemSword = CelestialSword.getByName(itemName);
                    
                    // If we find a different type, that's not allowed
                    if (itemSword != excludeSword) {
                        return true;
                    }
                    
                    // If we find the same type, count it
                    if (itemSword == excludeSword) {
                        sameTypeCount++;
                    }
                }
            }
            
            // More than one of the same type is not allowed
            return sameTypeCount > 1;
        }
        
        // Otherwise look for any celestial sword other than the given item
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item != excludeItem && isCelestialSword(item)) {
                return true; // Found another celestial sword
            }
        }
        return false; // No other celestial swords found
    }
}
