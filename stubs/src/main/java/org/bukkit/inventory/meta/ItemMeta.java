// Stand-in for the Paper server API: an item's name, lore, enchantments, model data and custom data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.kyori.adventure.text.Component;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.components.CustomModelDataComponent;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * An interface in Paper; here a concrete class, so it can be built with new.
 */
public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private CustomModelDataComponent customModelData = new CustomModelDataComponent();
    private PersistentDataContainer container = new PersistentDataContainer();

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    public boolean hasLore() {
        return lore != null;
    }

    /** True when the item's enchantments changed. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The flag is ignored and any level is stored; Paper stores a level outside the
        // enchantment's start-to-max range only when the flag is true, else returns false.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    public CustomModelDataComponent getCustomModelDataComponent() {
        CustomModelDataComponent copy = new CustomModelDataComponent();
        copy.setFloats(customModelData.getFloats());
        return copy;
    }

    public void setCustomModelDataComponent(CustomModelDataComponent component) {
        customModelData = new CustomModelDataComponent();
        customModelData.setFloats(component.getFloats());
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.lore(lore);
            copy.enchants = new LinkedHashMap<>(enchants);
            copy.setCustomModelDataComponent(customModelData);
            copy.container = new PersistentDataContainer(container);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta other && Objects.equals(displayName, other.displayName)
                && Objects.equals(lore, other.lore) && enchants.equals(other.enchants)
                && customModelData.equals(other.customModelData) && container.equals(other.container);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, customModelData, container);
    }
}
