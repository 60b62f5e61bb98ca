package dev.obtafen.astralswords.models;

import dev.obtafen.astralswords.managers.ConfigManager;
import dev.obtafen.astralswords.utils.GUIUtils;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * The first argument is the GUI slot, which is independent of ordinal(). Each recipe is nine
 * materials read row by row into a 3x3 grid, so index 4 is the centre and index 7 is
 * bottom-middle.
 */
public enum CelestialSword {
    SKYFALL_BLADE(0, "Skyfall Blade", SwordType.INITIATOR,
        new Material[]{Material.ELYTRA, Material.NETHER_STAR, Material.ELYTRA,
                      Material.SHULKER_SHELL, Material.NETHERITE_INGOT, Material.SHULKER_SHELL,
                      Material.END_CRYSTAL, Material.STICK, Material.END_CRYSTAL}),
    THUNDERSTRIKE(3, "Thunderstrike", SwordType.DUELIST,
        new Material[]{Material.BEACON, Material.LIGHTNING_ROD, Material.BEACON,
                      Material.HEART_OF_THE_SEA, Material.NETHERITE_INGOT, Material.HEART_OF_THE_SEA,
                      Material.CONDUIT, Material.STICK, Material.CONDUIT}),
    VENOM_EDGE(4, "Venom Edge", SwordType.CONTROLLER,
        new Material[]{Material.FERMENTED_SPIDER_EYE, Material.WITHER_SKELETON_SKULL,
                      Material.FERMENTED_SPIDER_EYE, Material.SPIDER_EYE, Material.NETHERITE_INGOT,
                      Material.SPIDER_EYE, Material.POISONOUS_POTATO, Material.STICK,
                      Material.POISONOUS_POTATO}),
    ECLIPSE_BLADE(5, "Eclipse Blade", SwordType.INITIATOR,
        new Material[]{Material.END_CRYSTAL, Material.DRAGON_HEAD, Material.END_CRYSTAL,
                      Material.CHORUS_FLOWER, Material.NETHERITE_INGOT, Material.CHORUS_FLOWER,
                      Material.PURPUR_BLOCK, Material.STICK, Material.PURPUR_BLOCK}),

    SOUL_REAVER(6, "Soul Reaver", SwordType.DUELIST,
        new Material[]{Material.TOTEM_OF_UNDYING, Material.NETHER_STAR, Material.TOTEM_OF_UNDYING,
                      Material.SOUL_LANTERN, Material.NETHERITE_INGOT, Material.SOUL_LANTERN,
                      Material.SOUL_SAND, Material.STICK, Material.SOUL_SAND}),
    PHOENIX_TALON(7, "Phoenix Talon", SwordType.DUELIST,
        new Material[]{Material.MAGMA_BLOCK, Material.FIRE_CHARGE, Material.MAGMA_BLOCK,
                      Material.BLAZE_ROD, Material.NETHERITE_INGOT, Material.BLAZE_ROD,
                      Material.ANCIENT_DEBRIS, Material.STICK, Material.ANCIENT_DEBRIS}),
    WARDENS_OATH(8, "Warden's Oath", SwordType.DUELIST,
        new Material[]{Material.SCULK_SENSOR, Material.SCULK_SHRIEKER, Material.SCULK_SENSOR,
                      Material.ECHO_SHARD, Material.NETHERITE_INGOT, Material.ECHO_SHARD,
                      Material.SCULK_CATALYST, Material.STICK, Material.SCULK_CATALYST}),
    WINDBLADE(9, "Windblade", SwordType.INITIATOR,
            new Material[]{Material.WIND_CHARGE, Material.HEAVY_CORE, Material.WIND_CHARGE,
                          Material.TRIAL_KEY, Material.NETHERITE_INGOT, Material.TRIAL_KEY,
                          Material.WIND_CHARGE, Material.BREEZE_ROD, Material.WIND_CHARGE}),
    POWER_HOUSE(10, "Power House", SwordType.DUELIST,
            new Material[]{Material.ANVIL, Material.NETHERITE_BLOCK, Material.ANVIL,
                          Material.OBSIDIAN, Material.NETHERITE_INGOT, Material.OBSIDIAN,
                          Material.IRON_BLOCK, Material.STICK, Material.IRON_BLOCK});

    private final int slot;
    private final String displayName;
    private final SwordType swordType;
    private final Material[] defaultRecipe;
    /**
     * A null configRecipe means getRecipe falls back to defaultRecipe. Enum constants are
     * singletons, so these mutable fields are shared server-wide.
     */
    private Material[] configRecipe;
    /**
     * Starts enabled for every sword until setCraftingEnabled changes it.
     */
    private boolean craftingEnabled = true;

    private static ConfigManager configManager;

    CelestialSword(int slot, String displayName, SwordType swordType, Material[] recipe) {
        this.slot = slot;
        this.displayName = displayName;
        this.swordType = swordType;
        this.defaultRecipe = recipe;
    }

    /**
     * Gets the slot number of the sword
     *
     * @return the slot number in the inventory
     */
    public int getSlot() {
        return slot;
    }

    /**
     * Gets the display name of the sword
     *
     * @return the sword's display name
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Gets the type of sword
     *
     * @return the SwordType of this sword
     */
    public SwordType getSwordType() {
        return swordType;
    }

    /**
     * Gets the recipe title for GUI display
     *
     * @return the title for the recipe GUI
     */
    public String getRecipeTitle() {
        return displayName + " Recipe";
    }

    /**
     * Gets the recipe for the sword
     *
     * @return array of Materials representing the 3x3 crafting grid
     */
    public Material[] getRecipe() {
        // Returns the stored array itself, so writing to its elements changes the recipe seen by
        // every later caller.
        return configRecipe != null ? configRecipe : defaultRecipe;
    }

    /**
     * Sets the recipe for the sword from the config
     *
     * @param recipe the recipe to set
     */
    public void setConfigRecipe(Material[] recipe) {
        // Passing null reverts this sword to its default recipe.
        this.configRecipe = recipe;
    }

    /**
     * Gets the default hardcoded recipe for the sword
     *
     * @return the default recipe Materials
     */
    public Material[] getDefaultRecipe() {
        return defaultRecipe;
    }

    /**
     * Checks if crafting is enabled for this sword
     *
     * @return true if crafting is enabled
     */
    public boolean isCraftingEnabled() {
        return craftingEnabled;
    }

    /**
     * Sets whether crafting is enabled for this sword
     *
     * @param enabled the new state of crafting enablement
     */
    public void setCraftingEnabled(boolean enabled) {
        this.craftingEnabled = enabled;
    }

    /**
     * Fills a recipe inventory with the appropriate items for this sword
     *
     * @param gui The inventory to fill
     */
    public void fillRecipeInventory(Inventory gui) {
        // Maps grid index i into the top-left 3x3 of a 9-wide inventory. For example, i=5 gives
        // row 1, col 2, which is slot 11. The recipe needs at least nine entries, and the
        // inventory needs at least 27 slots because slot 26 is also written.
        for (int i = 0; i < 9; i++) {
            int row = i / 3;
            int col = i % 3;
            int slot = row * 9 + col;
            gui.setItem(slot, new ItemStack(getRecipe()[i]));
        }

        // Add the sword using our utility method
        gui.setItem(14, GUIUtils.createSwordItem(this, true));

        // Add back button
        gui.setItem(26, GUIUtils.createBackButton());
    }

    /**
     * Gets a sword by its display name (ignoring case, with hyphens treated as spaces)
     *
     * @param name The name to look for
     * @return The matching CelestialSword or null if not found
     */
    public static CelestialSword getByName(String name) {
        // The name must be non-null. Hyphens become spaces and case is ignored, so "soul-reaver"
        // matches "Soul Reaver". Apostrophes are kept, so "wardens-oath" does not match "Warden's
        // Oath".
        String normalizedInput = name.toLowerCase().replace("-", " ");
        for (CelestialSword sword : values()) {
            if (sword.getDisplayName().toLowerCase().equals(normalizedInput)) {
                return sword;
            }
        }
        return null;
    }

    /**
     * Sets the ConfigManager for all celestial swords so their recipes can be synchronized
     * with the configuration.
     *
     * @param manager The ConfigManager instance to use
     */
    public static void setConfigManager(ConfigManager manager) {
        // Recipes are copied from config only at this moment; later config changes are not seen
        // until this runs again. A null manager leaves any earlier configRecipe values in place.
        configManager = manager;
        if (configManager != null) {
            for (CelestialSword sword : values()) {
                sword.setConfigRecipe(configManager.getSwordRecipe(sword));
            }
        }
    }

    /**
     * Gets the ConfigManager instance
     *
     * @return The ConfigManager instance or null if not set
     */
    public static ConfigManager getConfigManager() {
        return configManager;
    }
}
