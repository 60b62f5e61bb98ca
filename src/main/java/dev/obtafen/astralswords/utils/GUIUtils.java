/*
 * Builds the inventory items used in the sword menus and maps items back to sword values. A sword
 * item is a netherite sword with a gold name, custom model data for a resource pack, per-sword
 * lore and enchantments. When a tracker is set, the item is also tagged with the sword's enum name
 * under the tracker's key. setSwordTracker must therefore run before items are created for the tag
 * to be written. getSwordFromItem reads the type back through that same tracker, and falls back to
 * parsing the display name only when no tracker is set.
 */
package dev.obtafen.astralswords.utils;

import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.models.SwordEnchantments;
import dev.obtafen.astralswords.models.SwordModelData;
import dev.obtafen.astralswords.tracking.SwordTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class GUIUtils {

    /**
     * Shared static state, null until setSwordTracker runs. Both createSwordItem and
     * getSwordFromItem behave differently while it is null.
     */
    private static SwordTracker swordTracker;

    public static void setSwordTracker(SwordTracker tracker) {
        swordTracker = tracker;
    }

    /**
     * If the stack has no meta, a bare netherite sword comes back with no name, tag, lore or
     * enchantments. Otherwise the meta is filled in and written back, and only then are
     * enchantments added.
     */
    public static ItemStack createSwordItem(CelestialSword sword, boolean includeRecipeHint) {
        ItemStack item = new ItemStack(Material.NETHERITE_SWORD);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {
            // The fixed two-character gold prefix matters: the name fallback in getSwordFromItem
            // strips exactly two characters to recover the sword name.
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize("§6" + sword.getDisplayName()));

            // Add persistent data to identify this as a celestial sword
            if (swordTracker != null) {
                // Skipped when no tracker is set. Items built then carry no type tag and can only
                // be recognised by their name.
                PersistentDataContainer container = meta.getPersistentDataContainer();
                container.set(swordTracker.getSwordTypeKey(), PersistentDataType.STRING, sword.name());
            }

            // Set custom model data for texture pack (use modern CustomModelDataComponent)
            CustomModelDataComponent customModelData = meta.getCustomModelDataComponent();
            // The model id is cast to float and stored as the only entry of the float list,
            // replacing any floats already present.
            customModelData.setFloats(List.of((float) SwordModelData.getModelData(sword)));
            meta.setCustomModelDataComponent(customModelData);

            // Lore is collected as legacy strings and converted in one pass below. Three generic
            // lines come first, then the per-sword lines, then the optional hint.
            List<String> lore = new ArrayList<>();
            lore.add("§7A legendary Astral Sword");
            lore.add("§6Type: §e" + sword.getSwordType().getDisplayName());
            lore.add("§7" + sword.getSwordType().getDescription());

            // Add ability descriptions based on sword type
            if (sword == CelestialSword.VENOM_EDGE) {
                lore.add("§eAbility (Press 'Off Hand Key'): §7Activate ability");
                lore.add("§2Poison Effect: §7Applies poison for 10 seconds");
                lore.add("Slowness Effect: §7Applies Slowness for 3 seconds");
                lore.add("§2Passive Ability: §7Poisons enemies on hit");
                lore.add("§cCooldown: §720 seconds");
            } else if (sword == CelestialSword.SKYFALL_BLADE) {
                lore.add("§bPassive Ability: §7Immune to fall damage");
                lore.add("§eGround Ability: §7Explode, then launch upward");
                lore.add("§eAir Ability: §7Boost upward, then explode on landing");
                lore.add("§7Landing damage scales with falling velocity");
                lore.add("§cCooldown: §730 seconds");
            } else if (sword == CelestialSword.THUNDERSTRIKE) {
                lore.add("§eAbility (Press 'Off Hand Key'): §7Toggle lightning strike mode");
                lore.add("§bPassive Ability: §7Immune to lightning damage");
                lore.add("§7When active:");
                lore.add("§7- 45% chance to strike lightning");
                lore.add("§7- +1.5❤ damage on critical hits");
                lore.add("§7- +0.5❤ damage on normal hits");
            } else if (sword == CelestialSword.ECLIPSE_BLADE) {
                lore.add("§eAbility (Press 'Off Hand Key'): §7Blind nearby enemies");
                lore.add("§dStealth Effect: §7Invisible while held in your main hand");
                lore.add("§5Blindness Effect: §7Blinds nearby enemies (non-trusted) for 3 seconds");
                lore.add("§5Passive Ability: §7Deals more damage in darkness");
                lore.add("§cCooldown: §720 seconds");
            } else if (sword == CelestialSword.PHOENIX_TALON) {
                lore.add("§eAbility (Press 'Off Hand Key'): §7Launch a powerful fireball");
                lore.add("§7Creates a massive explosion on impact");
                lore.add("§7Grants permanent fire resistance");
                lore.add("§cCooldown: §720 seconds");
            } else if (sword == CelestialSword.WARDENS_OATH) {
                lore.add("§eAbility (Press 'Off Hand Key'): §7Launch a devastating sonic boom");
                lore.add("§7Deals massive damage and knockback to enemies");
                lore.add("§7in its path");
                lore.add("§bPassive Ability: §7Reveals nearby non-trusted players");
                lore.add("§cCooldown: §725 seconds");
            } else if (sword == CelestialSword.SOUL_REAVER) {
                lore.add("§eAbility (Press 'Off Hand Key'): §7Harvest nearby souls");
                lore.add("§7Damages nearby enemies and restores health");
                lore.add("§5Passive Ability: §7Absorb enemy souls on hit");
                lore.add("§7- Heal 0.5❤ on normal hits");
                lore.add("§7- Heal 1.5❤ on critical hits");
            } else if (sword == CelestialSword.WINDBLADE) {
                lore.add("§bPassive Ability: §7Grants Speed II while holding");
                lore.add("§eAbility (Press 'Off Hand Key'): §7Dash forward and upward");
                lore.add("§7Creates wind particles during dash");
                lore.add("§cCooldown: §75 seconds");
            } else if (sword == CelestialSword.POWER_HOUSE) {
                lore.add("§eAbility (Press 'Off Hand Key'): §7Ground Strike");
                lore.add("§7Launches enemies into the air and deals damage");
                lore.add("§7within a 15-block radius.");
                lore.add("§6Passive Ability: §7Falling attacks deal bonus damage");
                lore.add("§cCooldown: §730 seconds");
            }

            // The hint is always the last lore line. GiveCommandUtils passes false, so given
            // swords never carry it.
            if (includeRecipeHint) {
                lore.add("§7Click to view recipe");
            }

            // Each line is parsed with the section-sign serializer, so the § codes become
            // component colours rather than literal characters.
            meta.lore(lore.stream()
                    .map(s -> LegacyComponentSerializer.legacySection().deserialize(s))
                    .collect(Collectors.toList()));

            // The meta is set before applyEnchantments because that call receives the ItemStack. A
            // later setItemMeta with this older meta copy could replace what it added.
            item.setItemMeta(meta);

            // Apply enchantments based on sword type
            SwordEnchantments.applyEnchantments(sword, item);
        }

        return item;
    }

    /**
     * A barrier item whose only change is a red display name. It has no type tag, and if the meta
     * is null it is returned unnamed.
     */
    public static ItemStack createBackButton() {
        ItemStack item = new ItemStack(Material.BARRIER);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize("§c← Back to Swords"));
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * When a tracker is set, its answer is returned as is, even if it is null, and the name
     * fallback is never tried. Without a tracker, a null item, an item with no meta or an item
     * with no display name all give null.
     */
    public static CelestialSword getSwordFromItem(ItemStack item) {
        // Use tracker if available, otherwise fall back to display name matching
        if (swordTracker != null) {
            return swordTracker.getSwordType(item);
        }

        if (item != null && item.hasItemMeta()) {
            Component name = item.getItemMeta().displayName();
            if (name == null) return null;
            // The name is turned back into legacy text, so a name built as "§6" + "Name"
            // serializes to "§6Name", and substring(2) yields "Name" for the lookup. A name of two
            // characters or fewer returns null.
            String displayName = LegacyComponentSerializer.legacySection().serialize(name);
            if (displayName.length() > 2) {
                String swordName = displayName.substring(2);
                return CelestialSword.getByName(swordName);
            }
        }
        return null;
    }
}
