/*
 * Makes the Thunderstrike sword a toggle: activate flips a per-player mode, and while it is on,
 * handleAttack may call lightning on the victim and deal extra damage. The toggle map and a
 * one-second cooldown map are kept per player UUID; the cooldown only limits how fast the mode can
 * be flipped. As an event listener it also cancels lightning damage to any player holding this
 * sword in the main hand.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.TrustManager;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.utils.GUIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;

public class ThunderstrikeAbility implements SwordAbility, Listener {

    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * One second in milliseconds; it throttles toggling and, unlike the other abilities, shows no
     * action bar countdown.
     */
    private static final long COOLDOWN = 1000;
    private final Map<UUID, Boolean> toggledPlayers = new HashMap<>();

    private static final double CRITICAL_EXTRA_DAMAGE = 3.0;
    private static final double NORMAL_EXTRA_DAMAGE = 1.0;

    /**
     * Compared against Math.random(), which returns a value in [0, 1), so about 45 percent of
     * qualifying hits strike.
     */
    private static final double ACTIVATION_CHANCE = 0.45;

    /**
     * Extra damage is 1 for a normal hit and 3 for a critical, times 1.5 in a storm, so a critical
     * during rain deals 4.5 on top of the lightning.
     */
    private static final double RAIN_DAMAGE_MULTIPLIER = 1.5;

    public ThunderstrikeAbility(Plugin plugin) {
    }

    @Override
    public void activate(Player player) {
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            return;
        }

        // Players missing from the map count as off, so the first activation turns the mode on.
        boolean newState = !isToggled(player);
        toggledPlayers.put(player.getUniqueId(), newState);

        if (newState) {
            ActionBarManager.sendMessage(player, "§eThunderstrike Mode: §aEnabled");
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_ACTIVATE, 1.0f, 1.0f);
        } else {
            ActionBarManager.sendMessage(player, "§eThunderstrike Mode: §cDisabled");
            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_DEACTIVATE, 1.0f, 1.0f);
        }

        // The cooldown starts after every flip, on or off, when cooldowns apply to this player.
        if (shouldApplyCooldown(player)) {
            startCooldown(player);
        }
    }

    public void handleAttack(Player attacker, LivingEntity victim, boolean isCritical) {
        if (attacker == null || victim == null) return;

        if (!isToggled(attacker)) return;

        if (victim instanceof Player targetPlayer) {
            if (TrustManager.isTrusted(attacker, targetPlayer)) {
                return;
            }
        }

        if (Math.random() < ACTIVATION_CHANCE) {
            Location strikeLocation = victim.getLocation();

            // The lightning's own damage is separate from extraDamage below; only the extra hit
            // names the attacker as its source.
            victim.getWorld().strikeLightning(strikeLocation);

            double extraDamage = isCritical ? CRITICAL_EXTRA_DAMAGE : NORMAL_EXTRA_DAMAGE;
            if (victim.getWorld().hasStorm()) {
                extraDamage *= RAIN_DAMAGE_MULTIPLIER;
            }

            victim.damage(extraDamage, attacker);

            attacker.playSound(attacker.getLocation(),
                    Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 0.5f, 1.0f);
        }
    }

    public boolean isToggled(Player player) {
        return toggledPlayers.getOrDefault(player.getUniqueId(), false);
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        if (lastUseTime != null && System.currentTimeMillis() - lastUseTime < COOLDOWN) {
            return true;
        }
        return false;
    }

    @Override
    public void startCooldown(Player player) {
        cooldowns.put(player.getUniqueId(), System.currentTimeMillis());
    }

    @Override
    public void clearCooldown(Player player) {
        cooldowns.remove(player.getUniqueId());
    }

    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;

        // Only lightning damage is cancelled; other damage to a Thunderstrike holder passes
        // through unchanged.
        if (event.getCause() != EntityDamageEvent.DamageCause.LIGHTNING) return;

        ItemStack heldItem = player.getInventory().getItemInMainHand();
        CelestialSword sword = GUIUtils.getSwordFromItem(heldItem);

        // Protection depends on the sword held at the moment of damage, not on whether the toggle
        // is on.
        if (sword == CelestialSword.THUNDERSTRIKE) {
            event.setCancelled(true);

            player.getWorld().spawnParticle(Particle.ELECTRIC_SPARK,
                    player.getLocation(), 20, 0.5, 0.5, 0.5, 0.1);
            player.playSound(player.getLocation(),
                    Sound.BLOCK_BEACON_POWER_SELECT, 0.5f, 1.0f);
        }
    }
}
