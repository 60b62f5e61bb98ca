// Stand-in for the Paper server API: the materials the plug-in names, plus a few blocks for the world.
package org.bukkit;

public enum Material {
    AIR,
    STONE, GRASS_BLOCK, DIRT, OAK_SHELF, BOOKSHELF, CHISELED_BOOKSHELF, DECORATED_POT,
    ANCIENT_DEBRIS, ANVIL, ARROW, BARRIER, BEACON, BLAZE_ROD, BOOK, BREEZE_ROD, BUNDLE, CHORUS_FLOWER,
    CONDUIT, DIAMOND_SWORD, DRAGON_HEAD, ECHO_SHARD, ELYTRA, ENCHANTED_BOOK, END_CRYSTAL,
    FERMENTED_SPIDER_EYE, FIRE_CHARGE, GRAY_STAINED_GLASS_PANE, HEART_OF_THE_SEA, HEAVY_CORE, IRON_BLOCK,
    LIGHTNING_ROD, MAGMA_BLOCK, NETHER_STAR, NETHERITE_BLOCK, NETHERITE_INGOT, NETHERITE_SWORD, OBSIDIAN,
    PAPER, POISONOUS_POTATO, PURPUR_BLOCK, SCULK_CATALYST, SCULK_SENSOR, SCULK_SHRIEKER, SHULKER_SHELL,
    SOUL_LANTERN, SOUL_SAND, SPIDER_EYE, STICK, TOTEM_OF_UNDYING, TRIAL_KEY, WIND_CHARGE,
    WITHER_SKELETON_SKULL;

    public boolean isAir() {
        return this == AIR;
    }

    public int getMaxStackSize() {
        switch (this) {
            case ELYTRA: case TOTEM_OF_UNDYING: case BUNDLE: case ENCHANTED_BOOK:
                return 1;
            default:
                return name().endsWith("_SWORD") ? 1 : 64;
        }
    }
}
