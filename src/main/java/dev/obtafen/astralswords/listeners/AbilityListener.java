package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.managers.AbilityManager;
import dev.obtafen.astralswords.managers.TriggerManager;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * Turns key and mouse actions into sword abilities, but only the action that exactly matches the
 * player's trigger name from TriggerManager (F, Q, SHIFT, CTRL, LEFT_CLICK, RIGHT_CLICK, SCROLL).
 * The comparison is case-sensitive.
 */
public class AbilityListener implements Listener {
    private final AbilityManager abilityManager;
    private final SwordTracker swordTracker;
    
    public AbilityListener(AbilityManager abilityManager, SwordTracker swordTracker) {
        this.abilityManager = abilityManager;
        this.swordTracker = swordTracker;
    }
    
    /**
     * Tries to activate the ability of the celestial sword in the player's main hand
     * @param player The player taking the action
     * @param item The main hand's item, or the stack that a drop has just taken out of it
     * @return Whether the player is holding a celestial sword
     */
    private boolean checkAndActivateSword(Player player, ItemStack item) {
        // getSwordType returns null for any item that is not a celestial sword, and only the main
        // hand is checked.
        CelestialSword sword = swordTracker.getSwordType(item);
        
        if (sword != null) {
            // Try to activate the ability
            boolean abilityActivated = abilityManager.activateAbility(player, sword);
            
            // Show visual effect if ability was activated
            if (abilityActivated) {
                abilityManager.playActivationEffect(player, sword);
            }
            
            // Returns true whenever a sword is held, even if activateAbility returned false, so
            // callers cancel the vanilla action in both cases.
            return true;
        }
        
        return false;
    }
    
    @EventHandler
    public void onKeyPress(PlayerSwapHandItemsEvent event) {
        Player player = event.getPlayer();
        String trigger = TriggerManager.getPlayerTrigger(player);
        
        // Only proceed if this is the player's selected trigger
        if (trigger.equals("F")) {
            boolean activated = checkAndActivateSword(player, player.getInventory().getItemInMainHand());
            
            // Cancel the event only if a celestial sword is held
            if (activated) {
                // Cancelling keeps the sword in the main hand instead of swapping it to the off
                // hand.
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onPlayerDropItem(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        String trigger = TriggerManager.getPlayerTrigger(player);
        
        // Only proceed if this is the player's selected trigger
        if (trigger.equals("Q")) {
            // The dropped stack has already left the main hand, so it is the one checked.
            boolean activated = checkAndActivateSword(player, event.getItemDrop().getItemStack());
            
            // Cancel the event only if a celestial sword is held
            if (activated) {
                // Cancelling keeps the sword from being thrown out when Q is the trigger.
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onPlayerToggleSneak(PlayerToggleSneakEvent event) {
        Player player = event.getPlayer();
        String trigger = TriggerManager.getPlayerTrigger(player);
        
        // This event fires for both crouching and uncrouching
        // Only check crouching (when isSneaking is true)
        if (!event.isSneaking()) {
            return;
        }
        
        // Only proceed if this is the player's selected trigger
        if (trigger.equals("SHIFT")) {
            // Sneak and sprint are never cancelled: the player still crouches or sprints and the
            // ability fires alongside it.
            checkAndActivateSword(player, player.getInventory().getItemInMainHand());
        }
    }
    
    @EventHandler
    public void onPlayerToggleSprint(PlayerToggleSprintEvent event) {
        Player player = event.getPlayer();
        String trigger = TriggerManager.getPlayerTrigger(player);
        
        // This event fires for both starting and stopping sprint
        // Only check starting sprint (when isSprinting is true)
        if (!event.isSprinting()) {
            return;
        }
        
        // Only proceed if this is the player's selected trigger
        if (trigger.equals("CTRL")) {
            checkAndActivateSword(player, player.getInventory().getItemInMainHand());
        }
    }
    
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent event) {
        // A right click fires once for each hand; only the main hand's counts.
        if (event.getHand() != EquipmentSlot.HAND) return;
        Player player = event.getPlayer();
        String trigger = TriggerManager.getPlayerTrigger(player);
        
        // Check which mouse button was used based on the actual interaction type
        switch (event.getAction()) {
            // Block and air clicks are handled the same, so activation works whether or not the
            // player is aiming at a block.
            case LEFT_CLICK_BLOCK:
            case LEFT_CLICK_AIR:
                if (trigger.equals("LEFT_CLICK")) {
                    boolean activated = checkAndActivateSword(player, player.getInventory().getItemInMainHand());
                    
                    // Cancel the event only if a celestial sword is held
                    if (activated) {
                        // Cancelling stops the click from also acting on the block or air as
                        // normal.
                        event.setCancelled(true);
                    }
                }
                break;
                
            case RIGHT_CLICK_BLOCK:
            case RIGHT_CLICK_AIR:
                if (trigger.equals("RIGHT_CLICK")) {
                    boolean activated = checkAndActivateSword(player, player.getInventory().getItemInMainHand());
                    
                    // Cancel the event only if a celestial sword is held
                    if (activated) {
                        event.setCancelled(true);
                    }
                }
                break;
                
            default:
                // Other interaction types don't need handling
                break;
        }
    }
    
    @EventHandler
    public void onPlayerItemHeld(PlayerItemHeldEvent event) {
        Player player = event.getPlayer();
        String trigger = TriggerManager.getPlayerTrigger(player);
        
        // Only proceed if this is the player's selected trigger
        if (trigger.equals("SCROLL")) {
            // This event fires before the held slot changes, so the main hand is still the item
            // being switched away from.
            checkAndActivateSword(player, player.getInventory().getItemInMainHand());
        }
    }
}
