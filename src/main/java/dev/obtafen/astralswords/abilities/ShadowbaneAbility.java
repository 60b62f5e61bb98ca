/*
 * Applies Shadowbane, an area debuff triggered from a sword ability. On activation it plays a
 * sound, applies Weakness and Blindness to living entities within 5 blocks that the caster doesn't
 * trust, then records a cooldown. The per-player cooldown map is shared by isOnCooldown,
 * startCooldown and clearCooldown, and its end time is shown through ActionBarManager.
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

public class ShadowbaneAbility implements SwordAbility {
    private final Map<UUID, Long> cooldowns = new HashMap<>();
    private static final long COOLDOWN_TIME = 20000;
    private final Plugin plugin;

    public ShadowbaneAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void activate(Player player) {
        // While on cooldown, the remaining time is shown again and nothing else happens. The map
        // entry exists here because isOnCooldown returned true.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Shadowbane",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN_TIME);
            return;
        }

        Location playerLoc = player.getLocation();
        player.getWorld().playSound(playerLoc, Sound.ENTITY_WITHER_HURT, 1f, 1f);

        for (Entity entity : player.getNearbyEntities(5, 5, 5)) {
            if (entity instanceof LivingEntity target && entity != player) {
                if (target instanceof Player targetPlayer) {
                    // Players are affected only if the caster doesn't trust them. Other living
                    // entities are always affected.
                    if (!TrustManager.isTrusted(player, targetPlayer)) {
                        applyEffects(target);
                    }
                } else
                    applyEffects(target);
            }
        }

        // The cooldown is recorded after the effects, so it ends 20000 ms (20 s) after this call.
        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Shadowbane",
                    cooldowns.get(player.getUniqueId()) + COOLDOWN_TIME);
        }

        ActionBarManager.sendMessage(player, "§5Shadowbane's darkness weakens nearby foes!");
    }

    private void applyEffects(LivingEntity target) {
        // Durations are in ticks: 300 is 15 s of Weakness and 60 is 3 s of Blindness, both at
        // amplifier 0 (level I).
        target.addPotionEffect(new PotionEffect(PotionEffectType.WEAKNESS, 300, 0));
        target.addPotionEffect(new PotionEffect(PotionEffectType.BLINDNESS, 60, 0));
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUsed = cooldowns.get(player.getUniqueId());
        // For example, if the ability was used at 1000 ms, it is still on cooldown at 20999 and
        // ready again at 21000.
        return lastUsed != null && (System.currentTimeMillis() - lastUsed) < COOLDOWN_TIME;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @Override
    public void clearCooldown(Player player) {
        // Removing the entry makes the ability ready at once.
        cooldowns.remove(player.getUniqueId());
    }
}
