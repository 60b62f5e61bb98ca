/*
 * Stops players from right-clicking item frames while holding a Celestial Sword in either hand,
 * cancelling the interaction and telling them why. Running at HIGHEST priority lets it decide
 * after lower-priority handlers.
 */
package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.models.CelestialSword;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.GlowItemFrame;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.inventory.ItemStack;

public class ItemFrameProtectionListener implements Listener {
    
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPlayerInteractEntity(PlayerInteractEntityEvent event) {
        Player player = event.getPlayer();

        // Any entity that is not an item frame is ignored.
        if (!(event.getRightClicked() instanceof ItemFrame) && !(event.getRightClicked() instanceof GlowItemFrame)) {
            return;
        }

        ItemStack itemInHand = player.getInventory().getItemInMainHand();
        if (itemInHand != null && isCelestialSword(itemInHand)) {
            event.setCancelled(true);
            player.sendMessage("§cCelestial Swords cannot be placed in item frames.");
            // Returning here means a sword in both hands produces only one message.
            return;
        }

        // A sword held only in the off hand also blocks the interaction.
        itemInHand = player.getInventory().getItemInOffHand();
        if (itemInHand != null && isCelestialSword(itemInHand)) {
            event.setCancelled(true);
            player.sendMessage("§cCelestial Swords cannot be placed in item frames.");
        }
    }
    
    private boolean isCelestialSword(ItemStack item) {
        // Items without meta or without a custom display name never count as swords.
        if (item == null || !item.hasItemMeta() || item.getItemMeta().displayName() == null) {
            return false;
        }
        
        // The name is reduced to plain text so formatting and colours don't affect the lookup; a
        // non-null match from getByName identifies a sword.
        String itemName = PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
        return CelestialSword.getByName(itemName) != null;
    }
}
