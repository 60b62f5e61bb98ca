package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.managers.TriggerManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;

/**
 * Handles all trigger detection for Astral Swords abilities.
 */
public class TriggerListener implements Listener {
    
    /**
     * Every handler here clears the listening state after recording, so only the first matching
     * input is captured and later input behaves normally.
     */
    @EventHandler
    public void onPlayerSwapHandItems(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        
        // Check if player is listening for trigger changes
        if (TriggerManager.isListeningForTrigger(player)) {
            // Cancel the event to prevent actual item swapping
            event.setCancelled(true);
            // The trigger is stored as a plain key name ("F", "Q", "SHIFT", "CTRL", "LEFT_CLICK",
            // "RIGHT_CLICK", "SCROLL") for TriggerManager to interpret.
            TriggerManager.setPlayerTrigger(player, "F");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bF key §7(Swap Hands)");
        }
        // Don't cancel the event - let normal swap behavior continue
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        
        // Check if player is listening for trigger changes
        if (TriggerManager.isListeningForTrigger(player)) {
            // Cancel the event to prevent actual item dropping
            event.setCancelled(true);
            TriggerManager.setPlayerTrigger(player, "Q");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bQ key §7(Drop Item)");
        }
        // Don't cancel the event - let normal drop behavior continue
    }
    
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        
        // Only respond to sneaking (not unsneaking)
        if (!event.isSneaking()) {
            // Releases are ignored so a single press-and-release does not count twice.
            return; // Silent ignore for normal behavior
        }
        
        // Check if player is listening for trigger changes
        if (TriggerManager.isListeningForTrigger(player)) {
            // The sneak itself is not cancelled, so the player still crouches.
            TriggerManager.setPlayerTrigger(player, "SHIFT");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bSHIFT key §7(Sneak)");
        }
        // Let normal sneaking behavior continue
    }
    
    @EventHandler
    public void onPlayerToggleSprint(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        
        // Only respond to sprinting (not stopping)
        if (!event.isSprinting()) {
            // Stopping a sprint is ignored so only the start of a sprint is recorded.
            return; // Silent ignore for normal behavior
        }
        
        // Check if player is listening for trigger changes
        if (TriggerManager.isListeningForTrigger(player)) {
            TriggerManager.setPlayerTrigger(player, "CTRL");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bCTRL key §7(Sprint)");
        }
        // Let normal sprinting behavior continue
    }
    
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // While listening, every interaction is cancelled. Actions other than left or right
        // clicks, such as stepping on a pressure plate, set no trigger and leave listening on.
        Player player = event.getPlayer();
        
        // Check if player is listening for trigger changes
        if (TriggerManager.isListeningForTrigger(player)) {
            // Cancel any interaction while listening for a trigger
            event.setCancelled(true);
            
            // Check for left click
            if (event.getAction() == Action.LEFT_CLICK_BLOCK || event.getAction() == Action.LEFT_CLICK_AIR) {
                TriggerManager.setPlayerTrigger(player, "LEFT_CLICK");
                player.sendMessage("§aTrigger set to: §bLeft Click");
                TriggerManager.setListeningForTrigger(player, false);
                return;
            }
            
            // Check for right click
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK || event.getAction() == Action.RIGHT_CLICK_AIR) {
                TriggerManager.setPlayerTrigger(player, "RIGHT_CLICK");
                player.sendMessage("§aTrigger set to: §bRight Click");
                TriggerManager.setListeningForTrigger(player, false);
                return;
            }
        }
        
        // Don't cancel the event - let normal interaction continue
    }
    
    /**
     * This event fires on any held-slot change, number keys included, and each one is recorded as
     * SCROLL.
     */
    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        
        // Check if player is listening for trigger changes
        if (TriggerManager.isListeningForTrigger(player)) {
            // Set scroll wheel as trigger - don't cancel the event to allow normal scrolling
            TriggerManager.setPlayerTrigger(player, "SCROLL");
            TriggerManager.setListeningForTrigger(player, false);
            player.sendMessage("§aTrigger set to: §bScroll Wheel §7(Change Item)");
        }
        // Don't cancel the event - let normal hotbar selection work
    }
    
}
