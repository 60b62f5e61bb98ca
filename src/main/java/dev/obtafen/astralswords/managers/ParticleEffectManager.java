/*
 * Plays the visible and audible cue for an ability. Each method takes a point one block above the
 * player's feet and spawns particles there in that player's world, and two of the three also play
 * a sound. Nothing changes between calls.
 */
package dev.obtafen.astralswords.managers;

import dev.obtafen.astralswords.models.CelestialSword;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Draws the particles and sounds that mark an ability going off around the player.
 */
public class ParticleEffectManager {
    private final Plugin plugin;

    public ParticleEffectManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public void playSwordActivationEffect(Player player, CelestialSword sword) {
        // getLocation returns a fresh Location, so add(0, 1, 0) raises only this copy to body
        // height, not the player.
        Location location = player.getLocation().add(0, 1, 0);
        // Spawns 40 particles spread up to 0.5 block along each axis, with 0.5 as the extra value
        // that sets their speed.
        player.getWorld().spawnParticle(Particle.ENCHANT, location, 40, 0.5, 0.5, 0.5, 0.5);
        player.getWorld().playSound(location, Sound.BLOCK_ENCHANTMENT_TABLE_USE, 1.0f, 1.0f);
    }

    public void playEclipseBladeEffect(Player player) {
        Location location = player.getLocation().add(0, 1, 0);
        // The eclipse cue plays no sound. It layers slow smoke (extra 0.02) with 60 portal
        // particles over a wider one-block spread.
        player.getWorld().spawnParticle(Particle.SMOKE, location, 40, 1.0, 1.0, 1.0, 0.02);
        player.getWorld().spawnParticle(Particle.PORTAL, location, 60, 1.0, 1.0, 1.0, 0.5);
    }

    public void playPhoenixTalonEffect(Player player) {
        Location location = player.getLocation().add(0, 1, 0);
        player.getWorld().spawnParticle(Particle.FLAME, location, 40, 0.5, 0.5, 0.5, 0.05);
        player.getWorld().playSound(location, Sound.ITEM_FIRECHARGE_USE, 1.0f, 1.0f);
    }
}
