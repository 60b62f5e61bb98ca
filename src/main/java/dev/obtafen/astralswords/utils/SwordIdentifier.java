/*
 * Answers whether an item is a celestial sword, and which one, by delegating to the tracker
 * installed through setSwordTracker. Until a tracker is set, every item counts as no sword:
 * getSwordType returns null and both checks return false.
 */
package dev.obtafen.astralswords.utils;

import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;

import org.bukkit.inventory.ItemStack;

public class SwordIdentifier {

    private static SwordTracker swordTracker;

    public static void setSwordTracker(SwordTracker tracker) {
        swordTracker = tracker;
    }

    public static CelestialSword getSwordType(ItemStack item) {
        if (swordTracker == null) return null;
        return swordTracker.getSwordType(item);
    }

    public static boolean isSwordType(ItemStack item, CelestialSword sword) {
        CelestialSword itemSword = getSwordType(item);
        // The null check means a null sword argument always gives false, instead of matching every
        // untracked item.
        return itemSword != null && itemSword == sword;
    }

    public static boolean isCelestialSword(ItemStack item) {
        return getSwordType(item) != null;
    }
}
