package dev.obtafen.astralswords.managers;

import dev.obtafen.astralswords.AstralSwords;
import dev.obtafen.astralswords.models.CelestialSword;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.enchantments.Enchantment;

/**
 * Unified configuration manager that handles all plugin configurations
 */
public final class ConfigManager {
    /**
     * Points to the most recently constructed manager; it is null until the first constructor
     * runs.
     */
    private static ConfigManager instance;

    private final AstralSwords plugin;
    private final File configFile;
    private FileConfiguration config;

    // Maps to store configuration data
    private final Map<CelestialSword, Map<Enchantment, Integer>> swordEnchantments = new HashMap<>();
    private final Map<CelestialSword, Material[]> swordRecipes = new HashMap<>();

    public ConfigManager(AstralSwords plugin) {
        this.plugin = plugin;
        this.configFile = new File(plugin.getDataFolder(), "config.yml");
        // Assigned before loading, so getInstance called during construction returns a manager
        // whose data is not filled yet.
        instance = this;

        // Order matters. createDefaultConfig must put the file in place before loadConfig reads
        // it, and loadConfigurations reads the config object that loadConfig sets.
        reportOldConfigFiles();
        createDefaultConfig();
        loadConfig();
        loadConfigurations();
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    /**
     * Reports old configuration files that config.yml has replaced
     */
    private void reportOldConfigFiles() {
        // Only reports old files; moveOldConfigFilesAside moves them aside once loadConfigurations
        // has run.
        String[] oldConfigFiles = {"sword_enchants.yml", "sword_recipes.yml"};
        boolean foundOldConfigs = false;

        for (String oldFileName : oldConfigFiles) {
            File oldFile = new File(plugin.getDataFolder(), oldFileName);
            if (oldFile.exists()) {
                foundOldConfigs = true;
                break;
            }
        }

        if (foundOldConfigs) {
            plugin.getLogger().info("Detected old configuration files. Their settings are not read: config.yml holds them now.");
            plugin.getLogger().info("Old config files will be kept as <name>.old; copy any custom values into config.yml.");
        }
    }

    /**
     * Creates the default config.yml file if it doesn't exist
     */
    private void createDefaultConfig() {
        // An existing config.yml is never overwritten. If the jar has no bundled config.yml, no
        // file is created.
        if (!configFile.exists()) {
            try {
                if (!plugin.getDataFolder().exists()) {
                    plugin.getDataFolder().mkdirs();
                }

                try (InputStream in = plugin.getResource("config.yml")) {
                    if (in != null) {
                        // Files.copy would fail if the target existed, which the exists check
                        // above rules out.
                        Files.copy(in, configFile.toPath());
                        plugin.getLogger().info("Created default config.yml");
                    }
                }
            } catch (IOException e) {
                // The failure is logged and construction continues with whatever loadConfig can
                // read.
                plugin.getLogger().log(Level.SEVERE, "Could not create config.yml", e);
            }
        }
    }

    /**
     * Loads the configuration from file
     */
    public void loadConfig() {
        // Replaces the config object. References obtained earlier from getConfig keep the old
        // contents.
        config = YamlConfiguration.loadConfiguration(configFile);
        plugin.getLogger().info("Loaded configuration from config.yml");
    }

    /**
     * Saves the configuration to file
     */
    public void saveConfig() {
        try {
            config.save(configFile);
            plugin.getLogger().info("Saved configuration to config.yml");
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save config.yml", e);
        }
    }

    /**
     * Gets the FileConfiguration object
     * @return The FileConfiguration
     */
    public FileConfiguration getConfig() {
        return config;
    }

    /**
     * Gets a string from the config
     * @param path The path to the string
     * @param defaultValue The default value if the path is not found
     * @return The string
     */
    public String getString(String path, String defaultValue) {
        return config.getString(path, defaultValue);
    }

    /**
     * Gets an integer from the config
     * @param path The path to the integer
     * @param defaultValue The default value if the path is not found
     * @return The integer
     */
    public int getInt(String path, int defaultValue) {
        return config.getInt(path, defaultValue);
    }

    /**
     * Gets a double from the config
     * @param path The path to the double
     * @param defaultValue The default value if the path is not found
     * @return The double
     */
    public double getDouble(String path, double defaultValue) {
        return config.getDouble(path, defaultValue);
    }

    /**
     * Gets a boolean from the config
     * @param path The path to the boolean
     * @param defaultValue The default value if the path is not found
     * @return The boolean
     */
    public boolean getBoolean(String path, boolean defaultValue) {
        return config.getBoolean(path, defaultValue);
    }

    /**
     * Sets a value in the config
     * @param path The path to set
     * @param value The value to set
     */
    public void set(String path, Object value) {
        // Changes memory only; nothing reaches disk until saveConfig.
        config.set(path, value);
    }

    /**
     * Checks if a path exists in the config
     * @param path The path to check
     * @return True if the path exists
     */
    public boolean contains(String path) {
        return config.contains(path);
    }

    /**
     * Gets a configuration section
     * @param path The path to the section
     * @return The ConfigurationSection
     */
    public ConfigurationSection getConfigurationSection(String path) {
        return config.getConfigurationSection(path);
    }

    /**
     * Loads configurations for sword enchantments and recipes from config.yml
     */
    public void loadConfigurations() {
        // Clear existing data
        swordEnchantments.clear();
        // Clearing first means entries removed from the file do not survive a reload.
        swordRecipes.clear();

        // Load enchantments
        ConfigurationSection enchantsSection = config.getConfigurationSection("sword-enchants");
        if (enchantsSection != null) {
            for (CelestialSword sword : CelestialSword.values()) {
                // Section keys are lowercase enum names, for example SKYFALL_BLADE becomes
                // "skyfall_blade".
                String path = sword.name().toLowerCase();
                ConfigurationSection swordSection = enchantsSection.getConfigurationSection(path);

                if (swordSection != null) {
                    Map<Enchantment, Integer> enchants = new HashMap<>();

                    for (String key : swordSection.getKeys(false)) {
                        // Keys are looked up in the minecraft namespace, so "sharpness" means
                        // minecraft:sharpness. Unknown keys are logged and skipped.
                        Enchantment enchantment = RegistryAccess.registryAccess().getRegistry(RegistryKey.ENCHANTMENT).get(NamespacedKey.minecraft(key));
                        if (enchantment != null) {
                            int level = swordSection.getInt(key);
                            enchants.put(enchantment, level);
                        } else {
                            plugin.getLogger().warning("Unknown enchantment: " + key + " for sword: " + sword.name());
                        }
                    }

                    // A present but empty section stores an empty map, not the default.
                    swordEnchantments.put(sword, enchants);
                }
            }
        }

        // Load recipes
        ConfigurationSection recipesSection = config.getConfigurationSection("sword-recipes");
        if (recipesSection != null) {
            for (CelestialSword sword : CelestialSword.values()) {
                String path = sword.name().toLowerCase();
                ConfigurationSection swordSection = recipesSection.getConfigurationSection(path);

                if (swordSection != null) {
                    ConfigurationSection recipeSection = swordSection.getConfigurationSection("recipe");

                    if (recipeSection != null) {
                        // The 3x3 grid is read from keys "0" to "8". Missing or invalid names
                        // become AIR with a warning, so the array always has 9 entries.
                        Material[] recipe = new Material[9];

                        for (int slot = 0; slot < 9; slot++) {
                            String materialName = recipeSection.getString(String.valueOf(slot));
                            try {
                                if (materialName != null) {
                                    // valueOf needs the exact constant name, so "DIAMOND" works
                                    // but "diamond" throws and falls to the catch.
                                    recipe[slot] = Material.valueOf(materialName);
                                } else {
                                    recipe[slot] = Material.AIR;
                                    plugin.getLogger().warning("Missing material for slot " + slot + " in recipe for " + sword.name());
                                }
                            } catch (IllegalArgumentException e) {
                                recipe[slot] = Material.AIR;
                                plugin.getLogger().warning("Invalid material name: " + materialName + " for sword: " + sword.name());
                            }
                        }

                        swordRecipes.put(sword, recipe);
                    }

                    // Load enabled status
                    boolean enabled = swordSection.getBoolean("enabled", true);
                    // Defaults to enabled. A sword with no section under sword-recipes keeps its
                    // previous flag.
                    sword.setCraftingEnabled(enabled);
                }
            }
        }

        plugin.getLogger().info("Loaded sword enchantments and recipes from configuration");

        // Move old config files aside after we've successfully loaded the data
        moveOldConfigFilesAside();
    }

    /**
     * Moves old configuration files aside (to name.old): nothing migrates their settings, so they
     * are kept for the user rather than deleted
     */
    private void moveOldConfigFilesAside() {
        // Runs at the end of every loadConfigurations call, reloads included.
        String[] oldConfigFiles = {"sword_enchants.yml", "sword_recipes.yml"};

        for (String oldFileName : oldConfigFiles) {
            File oldFile = new File(plugin.getDataFolder(), oldFileName);
            if (oldFile.exists()) {
                if (oldFile.renameTo(new File(plugin.getDataFolder(), oldFileName + ".old"))) {
                    plugin.getLogger().info("Removed old config file: " + oldFileName + " (kept as " + oldFileName + ".old)");
                } else {
                    plugin.getLogger().warning("Failed to move old config file: " + oldFileName);
                }
            }
        }
    }

    /**
     * Saves configurations back to config.yml if needed
     */
    public void saveConfigurations() {
        saveConfig();
    }

    /**
     * Gets the enchantments for a sword
     * @param sword The sword
     * @return Map of enchantments and levels
     */
    public Map<Enchantment, Integer> getSwordEnchantments(CelestialSword sword) {
        // The default is a new empty map on each call, so changes to it are not stored.
        return swordEnchantments.getOrDefault(sword, new HashMap<>());
    }

    /**
     * Gets the recipe for a sword
     * @param sword The sword
     * @return Array of materials for the recipe
     */
    public Material[] getSwordRecipe(CelestialSword sword) {
        // Falls back to the sword's built-in recipe when none was configured.
        return swordRecipes.getOrDefault(sword, sword.getRecipe());
    }

    /**
     * Reloads configurations
     */
    public void reloadConfigurations() {
        // The file is read first, then the maps are rebuilt from it, then recipes are pushed onto
        // the swords.
        loadConfig();

        // Reload enchantments and recipes
        loadConfigurations();

        // Apply recipes to swords
        for (CelestialSword sword : CelestialSword.values()) {
            // Every sword receives a recipe, either configured or default.
            sword.setConfigRecipe(getSwordRecipe(sword));
        }
    }

    /**
     * Main reload method that reloads all configurations
     */
    public void reload() {
        reloadConfigurations();
    }
}
