/*
 * Cancels fall damage for a player whose main hand holds a Skyfall Blade, as identified by
 * SwordIdentifier.
 */
package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.utils.SwordIdentifier;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;

public class FallDamageListener implements Listener {
    
    @EventHandler
    public void onFallDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player)) return;
        Player player = (Player) event.getEntity();
        
        // Only handle fall damage
        if (event.getCause() != EntityDamageEvent.DamageCause.FALL) return;
        
        // Check if player is holding Skyfall Blade
        ItemStack item = player.getInventory().getItemInMainHand();
        // Only the main hand is checked, and only at the moment the damage event fires; a blade in
        // the off hand gives no immunity.
        if (SwordIdentifier.isSwordType(item, CelestialSword.SKYFALL_BLADE)) {
            // Skyfall Blade's passive ability: Complete Fall Damage Immunity
            event.setCancelled(true);
        }
    }
}
