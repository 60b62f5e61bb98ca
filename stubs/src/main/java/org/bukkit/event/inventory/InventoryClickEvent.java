// Stand-in for the Paper server API: a click on a slot of an open view.
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;
    private final int hotbarKey;

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click,
            InventoryAction action) {
        this(view, type, slot, click, action, -1);
    }

    public InventoryClickEvent(InventoryView view, InventoryType.SlotType type, int slot, ClickType click,
            InventoryAction action, int key) {
        super(view);
        this.rawSlot = slot;
        this.click = click;
        this.hotbarKey = key;
    }

    /** The slot within the clicked inventory. */
    public int getSlot() {
        return getView().convertSlot(rawSlot);
    }

    public Inventory getClickedInventory() {
        return getView().getInventory(rawSlot);
    }

    public ItemStack getCurrentItem() {
        return getClickedInventory() == null ? null : getView().getItem(rawSlot);
    }

    public ItemStack getCursor() {
        return getView().getCursor();
    }

    public ClickType getClick() {
        return click;
    }

    /** The number key pressed (0 to 8), or -1 when the click was not a number key. */
    public int getHotbarButton() {
        return hotbarKey;
    }
}
