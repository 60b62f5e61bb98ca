// Stand-in for the Paper server API: what a player has open (top and bottom inventories, the cursor).
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType.SlotType;

/**
 * Raw slots number the top inventory first, then the player's 36 slots (0 to 35) after it.
 */
public class InventoryView {
    private static final int BOTTOM_SLOTS = 36;
    private final Player player;
    private final Inventory top;
    private final Inventory bottom;
    private ItemStack cursor;

    public InventoryView(Player player, Inventory top, Inventory bottom) {
        this.player = player;
        this.top = top;
        this.bottom = bottom;
    }

    public Inventory getTopInventory() {
        return top;
    }

    public Inventory getBottomInventory() {
        return bottom;
    }

    public HumanEntity getPlayer() {
        return player;
    }

    public Component title() {
        return top.title();
    }

    public ItemStack getCursor() {
        return cursor;
    }

    public void setCursor(ItemStack item) {
        cursor = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item;
    }

    /** The inventory a raw slot belongs to, or null outside the view. */
    public Inventory getInventory(int rawSlot) {
        if (rawSlot < 0 || rawSlot >= top.getSize() + BOTTOM_SLOTS) {
            return null;
        }
        return rawSlot < top.getSize() ? top : bottom;
    }

    /** A raw slot as a slot of its own inventory. */
    public int convertSlot(int rawSlot) {
        return rawSlot < top.getSize() ? rawSlot : rawSlot - top.getSize();
    }

    public SlotType getSlotType(int rawSlot) {
        int slot = convertSlot(rawSlot);
        if (getInventory(rawSlot) == bottom) {
            return slot < 9 ? SlotType.QUICKBAR : SlotType.CONTAINER;
        }
        if (top instanceof CraftingInventory) {
            return slot == 0 ? SlotType.RESULT : SlotType.CRAFTING;
        }
        if (top instanceof AnvilInventory) {
            return slot == 2 ? SlotType.RESULT : SlotType.CRAFTING;
        }
        return SlotType.CONTAINER;
    }

    public ItemStack getItem(int rawSlot) {
        return getInventory(rawSlot).getItem(convertSlot(rawSlot));
    }

    public void setItem(int rawSlot, ItemStack item) {
        getInventory(rawSlot).setItem(convertSlot(rawSlot), item);
    }

    /** Not in the API: the title, then each filled slot of the top inventory with its item. */
    public List<String> describe() {
        List<String> lines = new ArrayList<>();
        lines.add(PlainTextComponentSerializer.plainText().serialize(title()));
        for (int slot = 0; slot < top.getSize(); slot++) {
            if (top.getItem(slot) != null) {
                lines.add("  " + slot + ": " + top.getItem(slot));
            }
        }
        return lines;
    }
}
