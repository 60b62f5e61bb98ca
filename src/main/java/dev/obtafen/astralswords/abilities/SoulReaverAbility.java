/*
 * Gives the Soul Reaver sword two effects: a passive lifesteal on each hit through handleAttack,
 * and an activated Soul Harvest that damages every untrusted living entity near the player and
 * heals a share of the damage dealt. Per-player state lives in two UUID-keyed collections:
 * cooldowns holds the last activation time, and harvesting marks players whose harvest loop is
 * running so handleAttack skips them meanwhile. Harvest radius, damage, heal ratio, heal cap and
 * cooldown come from ConfigManager with built-in defaults, while the passive heal amounts are
 * fixed constants.
 */
package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.ConfigManager;
import dev.obtafen.astralswords.managers.TrustManager;
import dev.obtafen.astralswords.utils.ParticleUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class SoulReaverAbility implements SwordAbility {

    private final Map<UUID, Long> cooldowns = new HashMap<>();
    /**
     * Holds a player's UUID only between the add and the finally block in activate, so
     * handleAttack sees it only for calls made while that loop runs.
     */
    private final Set<UUID> harvesting = new HashSet<>();
    /**
     * Heal amounts are health points, two to a heart, which is why the action bar text shows them
     * as 0.5 and 1.5 hearts.
     */
    private static final double NORMAL_HEAL = 1.0;
    private static final double CRITICAL_HEAL = 3.0;

    private final Plugin plugin;

    public SoulReaverAbility(Plugin plugin) {
        this.plugin = plugin;
    }

    public void handleAttack(Player attacker, LivingEntity victim, boolean isCritical) {
        if (attacker == null || victim == null) return;

        // Hits landed by the player's own Soul Harvest damage get no lifesteal, only the harvest
        // heal computed at the end of activate.
        if (harvesting.contains(attacker.getUniqueId())) {
            return;
        }

        if (victim instanceof Player targetPlayer) {
            if (TrustManager.isTrusted(attacker, targetPlayer)) {
                return;
            }
        }

        double healAmount = isCritical ? CRITICAL_HEAL : NORMAL_HEAL;
        var maxHealth = attacker.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth == null) return;

        // Clamped to the max-health attribute: at 19 of 20 health a critical hit gives min(22, 20)
        // = 20.
        double newHealth = Math.min(attacker.getHealth() + healAmount, maxHealth.getValue());
        attacker.setHealth(newHealth);

        Location victimLoc = victim.getLocation();
        Location attackerLoc = attacker.getLocation();
        createSoulEffect(victimLoc, attackerLoc);

        attacker.playSound(attacker.getLocation(),
                Sound.ENTITY_WITHER_SPAWN, 0.3f, 2.0f);

        String healText = isCritical ? "1.5❤" : "0.5❤";
        ActionBarManager.sendMessage(attacker, "§5Soul Absorbed §7(+" + healText + ")");
    }

    private void createSoulEffect(Location start, Location end) {
        World startWorld = start.getWorld();
        World endWorld = end.getWorld();
        if (startWorld == null || endWorld == null || startWorld != endWorld) return;

        double distance = start.distance(end);
        Vector direction = end.toVector().subtract(start.toVector()).normalize();

        // Steps every half block from victim to attacker, so a 3.2 block gap gets points at 0, 0.5
        // up to 3.0, seven in all, each with a soul and a dragon-breath particle.
        for (double d = 0; d <= distance; d += 0.5) {
            Location particleLoc = start.clone().add(direction.clone().multiply(d));
            startWorld.spawnParticle(Particle.SOUL, particleLoc, 1, 0.1, 0.1, 0.1, 0.02);
            ParticleUtils.spawnDragonBreath(startWorld, particleLoc, 1, 0.1, 0.1, 0.1, 0.02);
        }
    }

    @Override
    public void activate(Player player) {
        // The config gives seconds; the 1000L factor turns it into milliseconds in long arithmetic
        // to match the timestamps in cooldowns.
        long cooldown = ConfigManager.getInstance().getInt("abilities.soul-reaver.soul-harvest.cooldown-seconds", 30) * 1000L;

        // When cooldowns apply and are still running, the bar shows the end time, last use plus
        // cooldown, and no harvest happens.
        if (shouldApplyCooldown(player) && isOnCooldown(player)) {
            ActionBarManager.startPersistentCooldown(plugin, player, "Soul Harvest",
                    cooldowns.get(player.getUniqueId()) + cooldown);
            return;
        }

        ConfigManager config = ConfigManager.getInstance();
        double radius = config.getDouble("abilities.soul-reaver.soul-harvest.radius", 6.0);
        double damage = config.getDouble("abilities.soul-reaver.soul-harvest.damage", 6.0);

        double totalDamage = 0;
        harvesting.add(player.getUniqueId());

        try {
            // Searches a box of half-size radius centred on the player, so its corners reach
            // further than the radius.
            for (Entity entity : player.getWorld().getNearbyEntities(player.getLocation(), radius, radius, radius)) {
                if (!(entity instanceof LivingEntity target) || entity == player) continue;

                if (target instanceof Player targetPlayer) {
                    if (TrustManager.isTrusted(player, targetPlayer)) {
                        continue;
                    }
                }

                // Counts only the health the target had, so 6 damage on a 4 health mob adds 4;
                // with that mob and a full 20 health mob the total is 10.
                totalDamage += Math.min(damage, target.getHealth());
                target.damage(damage, player);
            }
        } finally {
            harvesting.remove(player.getUniqueId());
        }

        var maxHealth = player.getAttribute(Attribute.MAX_HEALTH);
        if (maxHealth != null && totalDamage > 0) {
            // Heal is the total times heal-ratio, capped at max-heal: a total of 10 gives min(5,
            // 10) = 5 points, shown as 2.5 hearts.
            double heal = Math.min(totalDamage * config.getDouble("abilities.soul-reaver.soul-harvest.heal-ratio", 0.5),
                    config.getDouble("abilities.soul-reaver.soul-harvest.max-heal", 10.0));
            player.setHealth(Math.min(player.getHealth() + heal, maxHealth.getValue()));
            ActionBarManager.sendMessage(player, "§5Soul Harvest §7restored §d" + String.format("%.1f", heal / 2) + "❤");
        } else {
            ActionBarManager.sendMessage(player, "§5Soul Harvest §7found no souls nearby");
        }

        player.playSound(player.getLocation(), Sound.ENTITY_WARDEN_HEARTBEAT, 1.0f, 0.7f);

        // The cooldown starts after any completed activation, including one that found no targets.
        if (shouldApplyCooldown(player)) {
            startCooldown(player);
            ActionBarManager.startPersistentCooldown(plugin, player, "Soul Harvest",
                    cooldowns.get(player.getUniqueId()) + cooldown);
        }
    }

    @Override
    public boolean isOnCooldown(Player player) {
        Long lastUseTime = cooldowns.get(player.getUniqueId());
        long cooldown = ConfigManager.getInstance().getInt("abilities.soul-reaver.soul-harvest.cooldown-seconds", 30) * 1000L;
        if (lastUseTime != null && System.currentTimeMillis() - lastUseTime < cooldown) {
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
}
