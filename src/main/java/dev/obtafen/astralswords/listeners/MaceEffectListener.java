/*
 * Adds bonus damage to a hit when the attacking player holds a Power House in the main hand, is
 * moving downward and has fallen at least a configured distance. Trusted player targets get no
 * bonus. The bonus grows with fall distance up to a cap, and all the values are read from
 * ConfigManager on every hit. Particles and a sound mark each hit that gets the bonus.
 */
package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.managers.ConfigManager;
import dev.obtafen.astralswords.managers.TrustManager;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.utils.SwordIdentifier;

import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

public class MaceEffectListener implements Listener {
    
    @EventHandler
    public void onEntityDamage(EntityDamageByEntityEvent event) {
        if (!(event.getDamager() instanceof Player)) return;
        Player attacker = (Player) event.getDamager();
        
        ItemStack item = attacker.getInventory().getItemInMainHand();
        if (!SwordIdentifier.isSwordType(item, CelestialSword.POWER_HOUSE)) return;
        
        ConfigManager config = ConfigManager.getInstance();
        
        // Check if player is falling and has enough fall distance
        double fallDistance = attacker.getFallDistance();
        // Both conditions must hold: the vertical velocity must be negative and the fall distance
        // at least this minimum, which defaults to 1.5 blocks.
        double minimumFallDistance = config.getDouble("abilities.power-house.smash.minimum-fall-distance", 1.5);
        
        // Check if player is actually falling
        if (attacker.getVelocity().getY() >= 0 || fallDistance < minimumFallDistance) return;
        
        // Check if target is trusted
        if (event.getEntity() instanceof Player) {
            Player target = (Player) event.getEntity();
            // Only Player targets are checked for trust; any other entity that passes the earlier
            // checks always gets the bonus.
            if (TrustManager.isTrusted(attacker, target)) {
                return; // Don't apply Mace Effect to trusted players
            }
        }

        // Get smash configuration
        double damagePerBlock = config.getDouble("abilities.power-house.smash.damage-per-block", 1.0);
        // The bonus is fall distance times damage per block, capped at this maximum. With the
        // defaults, a 4.5-block fall adds 4.5 damage, while a 15-block fall gives 15 and is capped
        // to 10.
        double maxBonusDamage = config.getDouble("abilities.power-house.smash.max-bonus-damage", 10.0);
        
        // Calculate bonus damage
        double bonusDamage = Math.min(fallDistance * damagePerBlock, maxBonusDamage);
        
        // Apply bonus damage
        event.setDamage(event.getDamage() + bonusDamage);
        
        // Visual effect
        event.getEntity().getWorld().spawnParticle(Particle.CRIT, event.getEntity().getLocation().add(0, 1, 0), 20, 0.5, 0.5, 0.5, 0.1);
        // A few explosion particles appear at the target's feet, under the crit particles spawned
        // a block higher.
        event.getEntity().getWorld().spawnParticle(Particle.EXPLOSION, event.getEntity().getLocation(), 3, 0.3, 0.2, 0.3, 0);
        // A pitch of 0.8 plays the crit sound lower than normal.
        event.getEntity().getWorld().playSound(event.getEntity().getLocation(), Sound.ENTITY_PLAYER_ATTACK_CRIT, 1.0f, 0.8f);
    }
}
