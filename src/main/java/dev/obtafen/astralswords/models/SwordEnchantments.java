package dev.obtafen.astralswords.models;

import dev.obtafen.astralswords.managers.ConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class SwordEnchantments {
    private static Map<CelestialSword, Map<Enchantment, Integer>> SWORD_ENCHANTMENTS = new HashMap<>();
    private static ConfigManager configManager;

    /**
     * Applies the configured enchantments to a sword item
     * @param sword The type of CelestialSword
     * @param item The item to apply enchantments to
     */
    public static void applyEnchantments(CelestialSword sword, ItemStack item) {
        // With a manager set, enchantments are re-read from config on every call. The static map
        // is consulted only when no manager is set.
        Map<Enchantment, Integer> enchants;
        if (configManager != null) {
            enchants = configManager.getSwordEnchantments(sword); // Get fresh enchantments from config
        } else {
            enchants = SWORD_ENCHANTMENTS.get(sword);
        }
        
        if (enchants != null && item.getItemMeta() != null) {
            ItemMeta meta = item.getItemMeta();
            // The true flag lets levels exceed the enchantment's normal maximum. Null enchantment
            // keys are skipped. The meta is edited once and written back with setItemMeta, because
            // Bukkit hands out a copy.
            enchants.forEach((enchantment, level) -> {
                if (enchantment != null) {
                    meta.addEnchant(enchantment, level, true);
                }
            });
            item.setItemMeta(meta);
        }
    }

    /**
     * Sets the config manager for retrieving enchantments
     */
    public static void setConfigManager(ConfigManager manager) {
        configManager = manager;
    }
}
