// Stand-in for the Paper server API: the particles the plug-in draws (they change nothing here).
package org.bukkit;

public enum Particle {
    CLOUD,
    CRIT,
    DRAGON_BREATH,
    ELECTRIC_SPARK,
    ENCHANT,
    EXPLOSION,
    FIREWORK,
    FLAME,
    PORTAL,
    SMOKE,
    SONIC_BOOM,
    SOUL
}
