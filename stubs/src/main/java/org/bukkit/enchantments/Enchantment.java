// Stand-in for the Paper server API: the game's enchantments, known by their minecraft keys.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class Enchantment {
    private static final Map<NamespacedKey, Enchantment> BY_KEY = new HashMap<>();

    static {
        // Only these keys exist here; getByKey gives null for any other, where Bukkit looks keys
        // up in the server's enchantment registry.
        String[] names = {"protection", "fire_protection", "feather_falling", "blast_protection",
            "projectile_protection", "respiration", "aqua_affinity", "thorns", "depth_strider", "frost_walker",
            "binding_curse", "soul_speed", "swift_sneak", "sharpness", "smite", "bane_of_arthropods", "knockback",
            "fire_aspect", "looting", "sweeping_edge", "efficiency", "silk_touch", "unbreaking", "fortune", "power",
            "punch", "flame", "infinity", "luck_of_the_sea", "lure", "loyalty", "impaling", "riptide", "channeling",
            "multishot", "quick_charge", "piercing", "density", "breach", "wind_burst", "mending",
            "vanishing_curse"};
        for (String name : names) {
            NamespacedKey key = NamespacedKey.minecraft(name);
            BY_KEY.put(key, new Enchantment(key));
        }
    }

    private final NamespacedKey key;

    private Enchantment(NamespacedKey key) {
        this.key = key;
    }

    public static Enchantment getByKey(NamespacedKey key) {
        return BY_KEY.get(key);
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
