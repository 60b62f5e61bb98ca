// Stand-in for the Paper server API: an inventory of numbered slots, with its type, holder and title.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

import org.bukkit.event.inventory.InventoryType;

public class Inventory {
    private final InventoryHolder holder;
    private final InventoryType type;
    private final Component title;
    private final ItemStack[] items;

    /** A chest inventory, as Bukkit.createInventory makes it. */
    public Inventory(InventoryHolder holder, int size, Component title) {
        this(holder, InventoryType.CHEST, size, title);
    }

    /** Not in the API: an inventory of the type's default size and title. */
    public Inventory(InventoryHolder holder, InventoryType type) {
        this(holder, type, type.getDefaultSize(), type.defaultTitle());
    }

    private Inventory(InventoryHolder holder, InventoryType type, int size, Component title) {
        this.holder = holder;
        this.type = type;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder() {
        return holder;
    }

    public InventoryType getType() {
        return type;
    }

    public int getSize() {
        return items.length;
    }

    Component title() {
        return title;
    }

    /** The stack in the slot itself (changes to it stay in the slot), or null when it is empty. */
    public ItemStack getItem(int index) {
        return items[index];
    }

    /** Stores a copy; null, air or an empty stack clears the slot. */
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType().isAir() || item.getAmount() <= 0 ? null : item.clone();
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    /** The slots addItem fills: 0 up to this count. */
    int storageSize() {
        return items.length;
    }

    /** Tops up similar stacks, then fills empty slots; returns what did not fit by argument index. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... stacks) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemStack rest = stacks[i].clone();
            for (int slot = 0; slot < storageSize() && rest.getAmount() > 0; slot++) {
                ItemStack here = items[slot];
                if (here != null && here.isSimilar(rest)) {
                    int moved = Math.min(rest.getAmount(), here.getMaxStackSize() - here.getAmount());
                    if (moved > 0) {
                        here.setAmount(here.getAmount() + moved);
                        rest.setAmount(rest.getAmount() - moved);
                    }
                }
            }
            for (int slot = 0; slot < storageSize() && rest.getAmount() > 0; slot++) {
                if (items[slot] == null) {
                    int moved = Math.min(rest.getAmount(), rest.getMaxStackSize());
                    ItemStack placed = rest.clone();
                    placed.setAmount(moved);
                    items[slot] = placed;
                    rest.setAmount(rest.getAmount() - moved);
                }
            }
            if (rest.getAmount() > 0) {
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
