// Stand-in for the Paper server API: a stack of items with its meta.
package org.bukkit.inventory;

import java.util.Objects;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMaxStackSize() {
        return type.getMaxStackSize();
    }

    /** A copy; null for air. Changes reach the item through setItemMeta. */
    public ItemMeta getItemMeta() {
        if (meta != null) {
            return meta.clone();
        }
        return type.isAir() ? null : new ItemMeta();
    }

    /**
     * Takes any meta and returns true; Paper returns false when the meta does not suit the item's
     * type.
     */
    public boolean setItemMeta(ItemMeta itemMeta) {
        meta = itemMeta == null ? null : itemMeta.clone();
        return true;
    }

    /**
     * True for any set meta, even an empty one, unlike Paper, where empty meta counts as none.
     */
    public boolean hasItemMeta() {
        return meta != null;
    }

    /** Equal but for the amount. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && metaOrEmpty().equals(other.metaOrEmpty());
    }

    private ItemMeta metaOrEmpty() {
        return meta != null ? meta : new ItemMeta();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack other && amount == other.amount && isSimilar(other);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, metaOrEmpty());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Type, amount when above one, and the plain display name, e.g. NETHERITE_SWORD "Skyfall Blade". */
    @Override
    public String toString() {
        String text = type + (amount != 1 ? " x" + amount : "");
        if (meta != null && meta.hasDisplayName()) {
            text += " \"" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "\"";
        }
        return text;
    }
}
