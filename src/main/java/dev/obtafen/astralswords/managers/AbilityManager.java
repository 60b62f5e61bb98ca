/*
 * Maps each sword constant to one ability object and routes activation, cooldown clearing and
 * listener registration through that map. The map is built once, in the constructor.
 * activateAbility looks up the sword's ability, refuses while a cooldown applies and is running,
 * and otherwise fires it. clearCooldowns also stops the player's repeating action-bar task in
 * ActionBarManager, so a cleared cooldown is not still counted down on screen. Particle effects go
 * through a ParticleEffectManager built from the same plugin.
 */
package dev.obtafen.astralswords.managers;

import dev.obtafen.astralswords.abilities.EclipseBlade;
import dev.obtafen.astralswords.abilities.PhoenixTalonAbility;
import dev.obtafen.astralswords.abilities.PowerHouseAbility;
import dev.obtafen.astralswords.abilities.SkyfallAbility;
import dev.obtafen.astralswords.abilities.SoulReaverAbility;
import dev.obtafen.astralswords.abilities.SwordAbility;
import dev.obtafen.astralswords.abilities.ThunderstrikeAbility;
import dev.obtafen.astralswords.abilities.VenomEdgeAbility;
import dev.obtafen.astralswords.abilities.WardenOathAbility;
import dev.obtafen.astralswords.abilities.WindbladeAbility;
import dev.obtafen.astralswords.models.CelestialSword;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;

public class AbilityManager {
    /**
     * Holds one ability instance per sword, shared by all players. A sword with no entry gets null
     * from get, which activateAbility reports as failure.
     */
    private final Map<CelestialSword, SwordAbility> abilities = new HashMap<>();
    private final ParticleEffectManager particleEffectManager;

    public AbilityManager(Plugin plugin) {
        this.particleEffectManager = new ParticleEffectManager(plugin);
        // Each key is put once; putting the same sword twice would keep only the later ability.
        abilities.put(CelestialSword.SKYFALL_BLADE, new SkyfallAbility(plugin));
        abilities.put(CelestialSword.THUNDERSTRIKE, new ThunderstrikeAbility(plugin));
        abilities.put(CelestialSword.PHOENIX_TALON, new PhoenixTalonAbility(plugin));
        abilities.put(CelestialSword.WARDENS_OATH, new WardenOathAbility(plugin));
        abilities.put(CelestialSword.SOUL_REAVER, new SoulReaverAbility(plugin));
        abilities.put(CelestialSword.ECLIPSE_BLADE, new EclipseBlade(plugin));
        abilities.put(CelestialSword.VENOM_EDGE, new VenomEdgeAbility(plugin));
        abilities.put(CelestialSword.WINDBLADE, new WindbladeAbility(plugin));
        abilities.put(CelestialSword.POWER_HOUSE, new PowerHouseAbility(plugin));
    }

    public boolean activateAbility(Player player, CelestialSword sword) {
        SwordAbility ability = abilities.get(sword);
        if (ability != null) {
            // isOnCooldown is consulted only when shouldApplyCooldown is true, so an ability
            // exempt for this player fires even while its timer runs. Returning false tells the
            // caller nothing was activated.
            if (ability.shouldApplyCooldown(player) && ability.isOnCooldown(player)) {
                return false;
            }
            ability.activate(player);
            return true;
        }
        return false;
    }

    public SwordAbility getAbility(CelestialSword sword) {
        return abilities.get(sword);
    }

    public void clearCooldowns(Player player) {
        // Clears the player's cooldown on every ability, not only the one for the sword they hold.
        abilities.values().forEach(ability -> ability.clearCooldown(player));
        ActionBarManager.stopPersistentCooldown(player);
    }

    public void registerListeners(Plugin plugin) {
        abilities.values().forEach(ability -> {
            // Only abilities that also implement Listener are registered with the server's plugin
            // manager; the rest are skipped.
            if (ability instanceof Listener) {
                plugin.getServer().getPluginManager().registerEvents((Listener)ability, plugin);
            }
        });
    }

    public ParticleEffectManager getParticleEffectManager() {
        return particleEffectManager;
    }

    /**
     * Play the sword activation effect for a player
     *
     * @param player The player activating the sword
     * @param sword The sword being activated
     */
    public void playActivationEffect(Player player, CelestialSword sword) {
        particleEffectManager.playSwordActivationEffect(player, sword);
    }
}
