/*
 * Gives the Venom Edge sword an activated burst that poisons and slows every untrusted living
 * entity near the player, on a 20 second per-player cooldown. A second map tracks a separate 20
 * second cooldown for a passive effect, which canApplyPassive both checks and starts in one call.
 * clearCooldown empties both maps for the player.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.TrustManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class VenomEdgeAbility implements SwordAbility {

    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private final Map<UUID, Long> passiveCooldowns = new HashMap<>();
    private static final long COOLDOWN_TIME = 20000; // 20 seconds

    private final Plugin plugin;

    public VenomEdgeAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            // The entry exists here because isOnCooldown just found it, so adding COOLDOWN_TIME
            // gives the end time shown on the bar.
            ActionBarManager.startPersistentCooldown(plugin, player, "Venom Edge",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN_TIME);
            return;
        }

        Location playerLoc = player.getLocation();
        player.getWorld().playSound(playerLoc, Sound.ENTITY_SPIDER_AMBIENT, 1.0f, 0.5f);

        // Find nearby entities
        for (Entity entity : player.getNearbyEntities(5, 5, 5)) {
            // getNearbyEntities takes half-sizes, so targets anywhere in a box reaching 5 blocks
            // out on each axis are hit, not a sphere.
            if (entity instanceof LivingEntity && entity != player) {
                LivingEntity target = (LivingEntity) entity;

                // Check trust for player targets
                if (target instanceof Player) {
                    Player targetPlayer = (Player) target;
                    if (TrustManager.isTrusted(player, targetPlayer)) {
                        continue;
                    }
                }

                applyEffects(target);
            }
        }

        // The spread message below is sent even when nothing was in range.
        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Venom Edge",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN_TIME);
        }

        ActionBarManager.sendMessage(player, "§2Venom Edge's poison spreads to nearby foes!");
    }

    private void applyEffects(LivingEntity target) {
        target.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 200, 1));
        target.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 60, 0));
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUsed = cooldowns.get(player.getUniqueId());
        if (lastUsed != null && System.currentTimeMillis() - lastUsed < COOLDOWN_TIME) {
            return true;
        }
        return false;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    /**
     * Check-and-set: a true result records now as the passive's last use, so a caller that gets
     * true has already started the next 20 second wait. With cooldowns off it returns true without
     * touching the map.
     */
    public boolean canApplyPassive(Player player) {
        // If cooldowns are disabled, always allow passive effects
        if (!shouldApplyCooldown(player)) {
            return true;
        }

        UUID playerId = player.getUniqueId();
        Long lastUsed = passiveCooldowns.get(playerId);

        if (lastUsed != null && System.currentTimeMillis() - lastUsed < COOLDOWN_TIME) {
            return false;
        }

        passiveCooldowns.put(playerId, System.currentTimeMillis());
        return true;
    }

    @Override
    public void clearCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
        passiveCooldowns.remove(player.getUniqueId());
    }
}
