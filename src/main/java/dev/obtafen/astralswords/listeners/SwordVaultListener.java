package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.gui.CraftableGUI;
import dev.obtafen.astralswords.gui.SwordGUI;
import dev.obtafen.astralswords.managers.ConfigManager;
import dev.obtafen.astralswords.utils.GUIUtils;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.block.Hopper;
import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Handles protection of Astral Swords from being stored in containers.
 * Swords can only be placed in anvils for renaming/enchanting purposes.
 */
public class SwordVaultListener implements Listener {
    
    private ConfigManager getConfig() {
        // The instance is looked up on every call rather than kept in a field, so each event reads
        // the values of whatever instance is current.
        return ConfigManager.getInstance();
    }
    
    private boolean isContainerStorageAllowed() {
        // Defaults to false, so protection is on whenever the key is absent. The two anvil toggles
        // follow the same rule.
        return getConfig().getBoolean("protection.allow-container-storage", false);
    }
    
    private boolean isAnvilRenamingAllowed() {
        return getConfig().getBoolean("protection.allow-anvil-renaming", false);
    }
    
    private boolean isAnvilEnchantingAllowed() {
        return getConfig().getBoolean("protection.allow-anvil-enchanting", false);
    }
    
    /**
     * Prevent hoppers from picking up Astral Swords.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryPickupItem(InventoryPickupItemEvent event) {
        // Only inventories whose holder is a hopper block are filtered. When the pickup is
        // cancelled, the sword stays on the ground as an item entity.
        if (event.getInventory().getHolder() instanceof Hopper) {
            ItemStack item = event.getItem().getItemStack();
            if (isCelestialSword(item)) {
                event.setCancelled(true);
            }
        }
    }
    
    /**
     * Prevent players from moving Astral Swords into containers.
     * Swords can only be placed in anvils for renaming/enchanting.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        // Get the title from the view
        String title = PlainTextComponentSerializer.plainText().serialize(event.getView().title());
        
        // Allow Astral Swords menu GUIs (they use custom items for UI, not real swords)
        if (title.equals(SwordGUI.MAIN_GUI_TITLE) || title.startsWith(CraftableGUI.CRAFTABLE_GUI_TITLE) || title.endsWith("Recipe")) {
            // Matching is on the plain title text, so any view with one of these titles, or any
            // title ending in "Recipe", skips every check below regardless of configuration.
            return; // Let Astral Swords menus handle their own GUI management
        }
        // Checked after the menu exemption. When storage is allowed, the bundle checks below are
        // skipped as well.
        if (isContainerStorageAllowed()) {
            return;
        }
        
        // Check if the item being placed is a Celestial Sword
        ItemStack cursorItem = event.getCursor();
        ItemStack currentItem = event.getCurrentItem();
        
        // Check bundle-specific restrictions first
        
        // Prevent placing Astral Swords in bundles
        if (cursorItem != null && isCelestialSword(cursorItem) && currentItem != null && currentItem.getType() == Material.BUNDLE) {
            // Runs before any clicked-inventory type check, so it applies to a bundle in the
            // player's own inventory too.
            event.setCancelled(true);
            player.sendMessage("§cAstral Swords cannot be placed in bundles.");
            return;
        }
        
        // Prevent collecting Astral Swords into a bundle held on the cursor
        if (currentItem != null && isCelestialSword(currentItem) && cursorItem != null && cursorItem.getType() == Material.BUNDLE) {
            event.setCancelled(true);
            player.sendMessage("§cAstral Swords cannot be placed in bundles.");
            return;
        }
        
        // General container protection (for other containers like chests, barrels, etc.)
        if (event.getClickedInventory() != null && 
            event.getClickedInventory().getType() != InventoryType.PLAYER) {
            
            // Check cursor item (what's being placed)
            if (cursorItem != null && isCelestialSword(cursorItem)) {
                // Allow only if it's an anvil
                if (event.getClickedInventory().getType() != InventoryType.ANVIL) {
                    event.setCancelled(true);
                    player.sendMessage("§cAstral Swords can only be placed in anvils, not other containers.");
                    return;
                }
            }
        }
        
        // Check for number key presses (hotbar swaps)
        if (event.getClick() == ClickType.NUMBER_KEY && 
            event.getClickedInventory() != null && 
            event.getClickedInventory().getType() != InventoryType.PLAYER) {
            
            // The hotbar button is only in 0..8 for number-key clicks, and that range keeps the
            // getItem index valid.
            int hotbarSlot = event.getHotbarButton();
            if (hotbarSlot >= 0 && hotbarSlot < 9) {
                ItemStack hotbarItem = player.getInventory().getItem(hotbarSlot);
                if (hotbarItem != null && isCelestialSword(hotbarItem)) {
                    // Allow only if it's an anvil
                    if (event.getClickedInventory().getType() != InventoryType.ANVIL) {
                        event.setCancelled(true);
                        player.sendMessage("§cAstral Swords can only be placed in anvils, not other containers.");
                        return;
                    }
                }
            }
        }
        
        // Check for off-hand swaps
        if (event.getClick() == ClickType.SWAP_OFFHAND && 
            event.getClickedInventory() != null && 
            event.getClickedInventory().getType() != InventoryType.PLAYER) {
            
            ItemStack offHandItem = player.getInventory().getItemInOffHand();
            if (offHandItem != null && isCelestialSword(offHandItem)) {
                // Allow only if it's an anvil
                if (event.getClickedInventory().getType() != InventoryType.ANVIL) {
                    event.setCancelled(true);
                    player.sendMessage("§cAstral Swords can only be placed in anvils, not other containers.");
                    return;
                }
            }
        }
        
        // Check for shift-clicking from the player inventory (auto-move)
        if (event.getClick().isShiftClick() && 
            event.getClickedInventory() != null && 
            event.getClickedInventory().getType() == InventoryType.PLAYER) {
            
            // A shift-click in the player inventory moves the stack into the top inventory. Top
            // types PLAYER, CRAFTING (the player's own inventory view) and ANVIL are let through.
            ItemStack shiftClickedItem = event.getCurrentItem();
            if (shiftClickedItem != null && isCelestialSword(shiftClickedItem)) {
                // Check if the player has any other open inventories (chest, barrel, etc.)
                // by checking if they're not in their player inventory view
                if (event.getView().getTopInventory().getType() != InventoryType.PLAYER &&
                    event.getView().getTopInventory().getType() != InventoryType.CRAFTING &&
                    event.getView().getTopInventory().getType() != InventoryType.ANVIL) {
                    event.setCancelled(true);
                    player.sendMessage("§cAstral Swords can only be placed in anvils, not other containers.");
                }
            }
        }
    }
    
    /**
     * Prevent dragging Astral Swords into containers (except anvils).
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInventoryDrag(InventoryDragEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        
        if (isContainerStorageAllowed()) {
            return;
        }
        
        // Check if dragging Celestial Swords into non-anvil containers
        ItemStack draggedItem = event.getOldCursor();
        // The old cursor is the stack as it was before the drag spread it across slots.
        if (draggedItem != null && isCelestialSword(draggedItem)) {
            // Check if we're dragging into a non-player, non-anvil inventory
            for (int slot : event.getRawSlots()) {
                // Raw slots below the top size belong to the top inventory. For a 27-slot chest,
                // raw 0..26 are the chest and 27 and up are the player's. The type check gives the
                // same answer for every top slot, so the first one decides.
                if (slot < event.getView().getTopInventory().getSize()) {
                    // This is the top inventory (container)
                    if (event.getView().getTopInventory().getType() != InventoryType.PLAYER &&
                        event.getView().getTopInventory().getType() != InventoryType.CRAFTING &&
                        event.getView().getTopInventory().getType() != InventoryType.ANVIL) {
                        event.setCancelled(true);
                        player.sendMessage("§cAstral Swords can only be placed in anvils, not other containers.");
                        return;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Prevent items from being placed in item frames.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();
        
        // Any right-click on a frame while holding a sword is cancelled, including rotating an
        // item already in it.
        if (!(event.getRightClicked() instanceof ItemFrame) && 
            !(event.getRightClicked() instanceof GlowItemFrame)) {
            return;
        }
        
        if (isContainerStorageAllowed()) {
            return;
        }
        
        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        // Both hands are checked whichever hand fired the event, so a sword in either hand blocks
        // the interaction.
        if (itemInHand != null && isCelestialSword(itemInHand)) {
            event.setCancelled(true);
            player.sendMessage("§cAstral Swords cannot be placed in item frames.");
            return;
        }
        
        itemInHand = player.getInventory().getItemInOffHand();
        if (itemInHand != null && isCelestialSword(itemInHand)) {
            event.setCancelled(true);
            player.sendMessage("§cAstral Swords cannot be placed in item frames.");
        }
    }
    
    /**
     * Prevent placing items in shelves, pots and bundles.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (isContainerStorageAllowed()) {
            return;
        }
        
        Player player = event.getPlayer();
        // This is the item in the hand that fired the event. It is null for an empty hand.
        ItemStack itemInHand = event.getItem();
        
        // Only check right-click actions
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK || 
            event.getAction() == Action.RIGHT_CLICK_AIR) {
            
            // Check if we're clicking on a container block
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null) {
                // Matching is by name suffix. CHISELED_BOOKSHELF also ends with BOOKSHELF, so it
                // is excluded too.
                String blockType = event.getClickedBlock().getType().name();
                
                // Check for shelves (bookshelves excluded)
                if (blockType.endsWith("SHELF") && !blockType.endsWith("BOOKSHELF")) {
                    if (itemInHand != null && isCelestialSword(itemInHand)) {
                        event.setCancelled(true);
                        player.sendMessage("§cAstral Swords cannot be placed in shelves.");
                        return;
                    }
                    // Allow empty hand interaction (opening shelf)
                }
                
                // Check for decorated pots
                if (event.getClickedBlock().getType() == Material.DECORATED_POT) {
                    // Check if player is trying to place an Astral Sword
                    if (itemInHand != null && isCelestialSword(itemInHand)) {
                        event.setCancelled(true);
                        player.sendMessage("§cAstral Swords cannot be placed in pots.");
                        return;
                    }
                }
            }
            
            // Check for bundle and sword combination when right-clicking
            if (itemInHand != null && itemInHand.getType() == Material.BUNDLE) {
                // Check the other hand for Astral Swords
                ItemStack otherHandItem = event.getHand() == EquipmentSlot.HAND ? 
                    player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
                
                // Bundle in the acting hand and sword in the other hand. The next block covers the
                // reverse pairing.
                if (otherHandItem != null && isCelestialSword(otherHandItem)) {
                    event.setCancelled(true);
                    player.sendMessage("§cAstral Swords cannot be placed in bundles.");
                    return;
                }
            }
            
            // Check for sword and bundle combination when right-clicking
            if (itemInHand != null && isCelestialSword(itemInHand)) {
                // Check the other hand for bundles
                ItemStack otherHandItem = event.getHand() == EquipmentSlot.HAND ? 
                    player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
                
                if (otherHandItem != null && otherHandItem.getType() == Material.BUNDLE) {
                    event.setCancelled(true);
                    player.sendMessage("§cAstral Swords cannot be placed in bundles.");
                    return;
                }
            }
        }
    }
    
    /**
     * Block anvil renaming or enchanting of Astral Swords unless allowed by configuration.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPrepareAnvil(PrepareAnvilEvent event) {
        // Only the left input slot is checked for a sword.
        ItemStack firstItem = event.getInventory().getFirstItem();
        // The second slot counts as enchanting only when it holds an enchanted book. A second
        // sword or another item is not treated as enchanting.
        ItemStack secondItem = event.getInventory().getSecondItem();
        ItemStack result = event.getResult();
        
        // Check if the first item is a Celestial Sword
        if (firstItem != null && isCelestialSword(firstItem)) {
            // Allow renaming and enchanting based on configuration
            boolean isEnchanting = secondItem != null && secondItem.getType().toString().contains("ENCHANTED_BOOK");
            // Names are compared as plain text, with "" standing for no display name. Naming an
            // unnamed sword ("" vs "Blade") or clearing a name both count as renaming, while a
            // colour-only change compares equal.
            boolean isRenaming = false;
            
            // Check if this is a renaming operation
            if (result != null && result.hasItemMeta() && firstItem.hasItemMeta()) {
                // If the result has a different display name, it's being renamed
                String originalName = firstItem.getItemMeta().hasDisplayName() ? 
                    PlainTextComponentSerializer.plainText().serialize(firstItem.getItemMeta().displayName()) : "";
                String resultName = result.getItemMeta().hasDisplayName() ? 
                    PlainTextComponentSerializer.plainText().serialize(result.getItemMeta().displayName()) : "";
                isRenaming = !originalName.equals(resultName);
            }
            
            // Check if renaming is allowed
            if (isRenaming && !isAnvilRenamingAllowed()) {
                // A null result leaves the output slot empty, so nothing can be taken. Renaming is
                // checked first, so a rename combined with a book is blocked if either toggle is
                // off.
                event.setResult(null);
                return;
            }
            
            // Check if enchanting is allowed
            if (isEnchanting && !isAnvilEnchantingAllowed()) {
                event.setResult(null);
                return;
            }
        }
    }
    
    /**
     * Check if an item is a Celestial Sword.
     */
    private boolean isCelestialSword(ItemStack item) {
        // An item counts as an Astral Sword exactly when GUIUtils resolves a sword from it.
        return GUIUtils.getSwordFromItem(item) != null;
    }
}
