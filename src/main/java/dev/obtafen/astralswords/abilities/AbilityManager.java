package dev.obtafen.astralswords.abilities;

import dev.obtafen.astralswords.listeners.SwordEffectsListener;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.utils.ParticleEffectManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Manages all sword abilities
 */
public class AbilityManager {
    
    /**
     * Each sword type maps to one ability instance shared by every player; the abilities shown
     * keep their per-player state in UUID-keyed maps.
     */
    private final Map<CelestialSword, SwordAbility> abilities = new HashMap<>();
    private final ParticleEffectManager particleEffectManager;
    
    /**
     * Create a new ability manager
     * 
     * @param plugin The plugin instance
     */
    public AbilityManager(Plugin plugin) {
        // Initialize particle effect manager
        this.particleEffectManager = new ParticleEffectManager(plugin);
        
        // Register all abilities
        abilities.put(CelestialSword.SKYFALL_BLADE, new SkyfallAbility(plugin));
        abilities.put(CelestialSword.THUNDERSTRIKE, new ThunderstrikeAbility(plugin));
        abilities.put(CelestialSword.DRAGONS_WRATH, new DragonWrathAbility(plugin));
        // PhoenixTalonAbility and PowerHouseAbility register themselves as event listeners in
        // their constructors, so building a second AbilityManager registers those listeners again.
        abilities.put(CelestialSword.PHOENIX_TALON, new PhoenixTalonAbility(plugin));
        abilities.put(CelestialSword.WARDENS_OATH, new WardenOathAbility(plugin));
        abilities.put(CelestialSword.SOUL_REAVER, new SoulReaverAbility(plugin));
        abilities.put(CelestialSword.ECLIPSE_BLADE, new EclipseBlade(plugin));
        abilities.put(CelestialSword.SHADOWBANE, new ShadowbaneAbility(plugin));
        abilities.put(CelestialSword.VENOM_EDGE, new VenomEdgeAbility(plugin));
        abilities.put(CelestialSword.WINDBLADE, new WindbladeAbility(plugin));
        abilities.put(CelestialSword.POWER_HOUSE, new PowerHouseAbility(plugin));
    }
    
    /**
     * Activate a sword ability
     * 
     * @param player The player
     * @param sword The sword type
     * @return Whether the ability was successfully activated
     */
    public boolean activateAbility(Player player, CelestialSword sword) {
        // A sword with no entry here and a sword on cooldown both return false, so callers cannot
        // tell them apart.
        SwordAbility ability = abilities.get(sword);
        if (ability != null) {
            // EclipseBlade reports itself as on cooldown while its invisibility is active, so a
            // second use is refused here before activate runs.
            if (ability.isOnCooldown(player)) {
                return false;
            }
            
            ability.activate(player);
            return true;
        }
        return false;
    }
    
    /**
     * Get ability for a sword
     * 
     * @param sword The sword type
     * @return The ability, or null if not found
     */
    public SwordAbility getAbility(CelestialSword sword) {
        // Returns null for any sword not registered in the constructor.
        return abilities.get(sword);
    }
    
    /**
     * Get the particle effect manager
     * 
     * @return The particle effect manager
     */
    public ParticleEffectManager getParticleEffectManager() {
        return particleEffectManager;
    }
    
    /**
     * Activate sword particle effect separately from the main ability
     * This allows particles to be shown without triggering the full ability effects
     * 
     * @param player The player
     * @param sword The sword type
     */
    public void playActivationEffect(Player player, CelestialSword sword) {
        // Just play the particle effect without activating the actual ability
        particleEffectManager.playSwordActivationEffect(player, sword);
    }

    /**
     * Sets the sword effects listener in needed abilities
     * 
     * @param swordEffectsListener The effects listener to set
     */
    public void setSwordEffectsListener(SwordEffectsListener swordEffectsListener) {
        // Set on the EclipseBlade ability
        EclipseBlade eclipseBlade = (EclipseBlade) abilities.get(CelestialSword.ECLIPSE_BLADE);
        // The constructor always stores an EclipseBlade under this key, so the cast holds; the
        // value is null only if that registration is removed.
        if (eclipseBlade != null) {
            eclipseBlade.setSwordEffectsListener(swordEffectsListener);
        }
    }
}
