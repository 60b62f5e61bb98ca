package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.TrustManager;
import dev.obtafen.astralswords.utils.ParticleUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.AreaEffectCloud;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Implementation of the Dragon's Wrath ability - sets the ground alight with Dragon's Breath
 */
public class DragonWrathAbility implements SwordAbility {
    
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Plugin plugin;
    
    // Ability parameters
    private static final long COOLDOWN = 20000; // 20 seconds in milliseconds
    /**
     * Used both as the cloud radius and as the half-size of the box searched for targets, so the
     * damage area is a 9x9x9 cube around the cloud.
     */
    private static final float DRAGON_BREATH_RADIUS = 4.0f;
    private static final int DRAGON_BREATH_DURATION = 200; // 10 seconds in ticks
    /**
     * Dealt once per run of the damage task, which runs every 20 ticks, so about 2.0 damage per
     * second inside the cloud.
     */
    private static final double DAMAGE_PER_TICK = 2.0;
    
    /**
     * Create a new Dragon's Wrath ability
     * 
     * @param plugin The plugin instance
     */
    public DragonWrathAbility(Plugin plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public void activate(Player player) {
        // Check if on cooldown first
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            // cooldowns holds the time of last use, so the end time shown is last use plus
            // COOLDOWN.
            ActionBarManager.startPersistentCooldown(plugin, player, "Dragon's Wrath", 
                    cooldowns.get(player.getUniqueId()) + COOLDOWN);
            return;
        }
        
        // Only run the actual ability effects if not on cooldown
        
        // Get the block the player is looking at
        Location targetLoc = player.getTargetBlock(null, 10).getLocation().add(0, 1, 0);
        
        // Spawn dragon's breath particle effect
        ParticleUtils.spawnDragonBreath(player.getWorld(), targetLoc, 100, 1.0, 1.0, 1.0, 0.1);
        
        // Play sound
        player.getWorld().playSound(targetLoc, Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 1.0f);
        
        // Create lingering area effect cloud with dragon's breath
        AreaEffectCloud cloud = (AreaEffectCloud) player.getWorld().spawnEntity(targetLoc, EntityType.AREA_EFFECT_CLOUD);
        cloud.setRadius(DRAGON_BREATH_RADIUS);
        cloud.setDuration(DRAGON_BREATH_DURATION);
        ParticleUtils.setDragonBreathParticle(cloud);
        // Makes the player the owner of the cloud's own effects.
        cloud.setSource(player);
        
        // Apply effects to entities in the cloud area
        new BukkitRunnable() {
            int ticks = 0;
            
            @Override
            public void run() {
                // The counter counts runs of this task, not game ticks; in practice the cloud ends
                // first, after 200 ticks or about 10 runs.
                if (ticks++ >= DRAGON_BREATH_DURATION || cloud.isDead()) {
                    cancel();
                    return;
                }
                
                // Apply damage to entities in range
                for (Entity entity : cloud.getNearbyEntities(DRAGON_BREATH_RADIUS, DRAGON_BREATH_RADIUS, DRAGON_BREATH_RADIUS)) {
                    // The caster is never hit; trusted players are skipped below, and every other
                    // living entity is hit, mobs included.
                    if (entity instanceof LivingEntity && entity != player) {
                        LivingEntity livingEntity = (LivingEntity) entity;
                        
                        // Skip trusted players
                        if (livingEntity instanceof Player) {
                            Player targetPlayer = (Player) livingEntity;
                            if (TrustManager.isTrusted(player, targetPlayer)) {
                                continue;
                            }
                        }
                        
                        livingEntity.damage(DAMAGE_PER_TICK, player);
                        // Wither II for 60 ticks (3 s), renewed every second, so it lasts about 3
                        // s after the target leaves the cloud.
                        livingEntity.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 60, 1));
                    }
                }
            }
        }.runTaskTimer(plugin, 0, 20);
        
        // Apply cooldown if applicable
        if (shouldApplyCooldown(player)) {
            // The cooldown starts when the cloud is spawned, not when it ends.
            startCooldown(player);
            
            // Show the persistent cooldown
            ActionBarManager.startPersistentCooldown(plugin, player, "Dragon's Wrath", 
            cooldowns.get(player.getUniqueId()) + COOLDOWN);
        }
    }
    
    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        // On cooldown while fewer than 20000 ms have passed since last use; entries are only
        // replaced, never removed.
        return lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN;
    }
    
    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @Override
    public void clearCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }
}
