package dev.obtafen.astralswords.utils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.entity.AreaEffectCloud;

public class ParticleUtils {

    /**
     * Decided once when the class loads, from the running server's version string.
     */
    private static final boolean DRAGON_BREATH_NEEDS_FLOAT;

    static {
        // Example: "1.21.10-R0.1-SNAPSHOT" is cut at the first "-" to "1.21.10", then split into
        // 1, 21 and 10.
        String version = Bukkit.getBukkitVersion();
        DRAGON_BREATH_NEEDS_FLOAT = isVersionAtLeast(version, 1, 21, 10);
    }

    // Spawn dragon breath particles (handles version-specific signature)
    public static void spawnDragonBreath(World world, Location location, int count, double offsetX, double offsetY, double offsetZ, double speed) {
        if (DRAGON_BREATH_NEEDS_FLOAT) {
            // MC 1.21.10+ requires data parameter
            world.spawnParticle(Particle.DRAGON_BREATH, location, count, offsetX, offsetY, offsetZ, speed, 1.0f);
        } else {
            // Older versions take no data parameter
            world.spawnParticle(Particle.DRAGON_BREATH, location, count, offsetX, offsetY, offsetZ, speed);
        }
    }

    // Set dragon breath particle for area effect cloud (handles version-specific signature)
    public static void setDragonBreathParticle(AreaEffectCloud cloud) {
        if (DRAGON_BREATH_NEEDS_FLOAT) {
            // MC 1.21.10+ requires data parameter
            cloud.setParticle(Particle.DRAGON_BREATH, 1.0f);
        } else {
            // Older versions take no data parameter
            cloud.setParticle(Particle.DRAGON_BREATH);
        }
    }

    /**
     * Compares major, then minor, then patch. Missing parts count as 0, so "1.21" is below
     * 1.21.10. Any parse failure returns true.
     */
    private static boolean isVersionAtLeast(String bukkitVersion, int major, int minor, int patch) {
        try {
            String[] parts = bukkitVersion.split("-")[0].split("\\.");
            int serverMajor = Integer.parseInt(parts[0]);
            int serverMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            int serverPatch = parts.length > 2 ? Integer.parseInt(parts[2]) : 0;

            // A different major decides the result on its own: 2.0 is newer than 1.21.10.
            if (serverMajor != major) return serverMajor > major;
            if (serverMinor != minor) return serverMinor > minor;
            return serverPatch >= patch;
        } catch (Exception e) {
            // Default to newer behavior if we can't parse
            return true;
        }
    }
}
