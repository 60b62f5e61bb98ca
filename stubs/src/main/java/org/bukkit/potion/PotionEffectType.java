// Stand-in for the Paper server API: the potion effect types the plug-in uses.
package org.bukkit.potion;

/**
 * Only these eight constants exist, while Paper's class offers the game's full set of effects.
 */
public class PotionEffectType {
    public static final PotionEffectType BLINDNESS = new PotionEffectType("blindness");
    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("fire_resistance");
    public static final PotionEffectType GLOWING = new PotionEffectType("glowing");
    public static final PotionEffectType POISON = new PotionEffectType("poison");
    public static final PotionEffectType SLOWNESS = new PotionEffectType("slowness");
    public static final PotionEffectType SPEED = new PotionEffectType("speed");
    public static final PotionEffectType WEAKNESS = new PotionEffectType("weakness");
    public static final PotionEffectType WITHER = new PotionEffectType("wither");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
