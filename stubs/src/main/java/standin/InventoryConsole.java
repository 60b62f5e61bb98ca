// Stand-in server host: the console's inventory verbs (click, drag, close, workbench, chest, hopper, anvil).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.block.Hopper;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryPickupItemEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.InventoryType.SlotType;
import org.bukkit.event.inventory.PrepareAnvilEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * What the server does with a player's inventory actions: each fires its event, and what follows
 * honours the cancelled state. Item arguments name a material, of which the player puts one from
 * their inventory in, or are "-" for none.
 */
public final class InventoryConsole {
    /**
     * Parses a console verb and its arguments, then acts out one inventory operation for the named
     * player. Each click or drag works out what it will do, fires the matching event, and applies
     * the slot, cursor and input changes only when the event is not cancelled and the same view is
     * still open. The workbench and anvil verbs first take one of each named item from the
     * player's inventory (all or nothing), then open the view and fire the prepare event, whose
     * handlers decide the result. Any later change to the top inventory fires that prepare event
     * again.
     */
    private static final int OFF_HAND = 40;

    private InventoryConsole() {
    }

    public static List<String> help() {
        return List.of(
            "click <player> <raw slot> [shift|key <0-8>|offhand]  click a slot of the open view (top slots first, then the player's 0-35)",
            "drag <player> <raw slot>...  spread the cursor's stack over those slots",
            "close <player>  close the open view; its cursor and grid go back to the inventory",
            "workbench <player> [<9 cells, row by row: material|->]  open a workbench, the player putting in one of each",
            "chest <player>  open an empty chest",
            "hopper <player> [pickup]  open a hopper, or let one under the player pull in the items around them",
            "anvil <player> <first> <second> [new name]  open an anvil, the player putting in one of each (material|-)");
    }

    public static boolean handle(Server server, String verb, String[] args) {
        if (verb.equals("help")) {
            help().forEach(System.out::println);
            return true;
        }
        if (!List.of("click", "drag", "close", "workbench", "chest", "hopper", "anvil").contains(verb)) {
            return false;
        }
        Player player = args.length > 0 ? server.getPlayer(args[0]) : null;
        if (player == null) {
            System.out.println(args.length > 0 ? "No player named " + args[0] : usage(verb));
            return true;
        }
        try {
            switch (verb) {
                case "click" -> click(server, player, args);
                case "drag" -> drag(server, player, args);
                case "close" -> close(player);
                case "workbench" -> workbench(server, player, args);
                case "chest" -> player.openInventory(new Inventory(null, InventoryType.CHEST));
                case "hopper" -> hopper(server, player, args);
                default -> anvil(server, player, args);
            }
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            System.out.println(usage(verb));
        }
        return true;
    }

    private static String usage(String verb) {
        return "Usage: " + help().stream().filter(line -> line.startsWith(verb + " ")).findFirst().orElse(verb);
    }

    private static void click(Server server, Player player, String[] args) {
        int raw = Integer.parseInt(args[1]);
        // Only left clicks, shift-left clicks, number keys and the offhand key can be produced
        // here, since any other option throws; the server also handles right, double and drop
        // clicks.
        ClickType click = ClickType.LEFT;
        int key = -1;
        if (args.length > 2) {
            switch (args[2]) {
                case "shift" -> click = ClickType.SHIFT_LEFT;
                case "key" -> {
                    click = ClickType.NUMBER_KEY;
                    key = Integer.parseInt(args[3]);
                }
                case "offhand" -> click = ClickType.SWAP_OFFHAND;
                default -> throw new IllegalArgumentException(args[2]);
            }
        }
        InventoryView view = player.getOpenInventory();
        Inventory clicked = view.getInventory(raw);
        if (clicked == null || click == ClickType.NUMBER_KEY && (key < 0 || key > 8)) {
            throw new IllegalArgumentException("no such slot");
        }
        PlayerInventory own = player.getInventory();
        int slot = view.convertSlot(raw);
        SlotType type = view.getSlotType(raw);
        InventoryAction action = action(view, clicked, type, click, own, key, clicked.getItem(slot));
        // In this stub the crafting event gets a null recipe, while the server passes the recipe
        // that matched the grid.
        boolean crafting = type == SlotType.RESULT && clicked instanceof CraftingInventory && clicked.getItem(slot) != null;
        InventoryClickEvent event = crafting ? new CraftItemEvent(null, view, type, raw, click, action)
                : new InventoryClickEvent(view, type, raw, click, action, key);
        server.getPluginManager().callEvent(event);
        String prefix = "[" + player.getName() + " click] " + raw + ": ";
        if (event.isCancelled() || player.getOpenInventory() != view) {
            System.out.println(prefix + (event.isCancelled() ? "cancelled" : "the view was closed"));
            return;
        }
        ItemStack current = clicked.getItem(slot);
        ItemStack cursor = view.getCursor();
        switch (action) {
            case PICKUP_ALL -> {
                view.setCursor(current);
                clicked.setItem(slot, null);
            }
            case PLACE_ALL, PLACE_SOME -> {
                if (current == null) {
                    clicked.setItem(slot, cursor);
                    cursor.setAmount(0);
                } else {
                    int moved = Math.min(cursor.getAmount(), current.getMaxStackSize() - current.getAmount());
                    current.setAmount(current.getAmount() + moved);
                    cursor.setAmount(cursor.getAmount() - moved);
                }
                view.setCursor(cursor);
            }
            case SWAP_WITH_CURSOR -> {
                view.setCursor(current);
                clicked.setItem(slot, cursor);
            }
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory target = clicked == view.getBottomInventory() ? view.getTopInventory() : own;
                clicked.setItem(slot, target.addItem(current).get(0));
            }
            case HOTBAR_SWAP -> {
                int other = click == ClickType.NUMBER_KEY ? key : OFF_HAND;
                ItemStack swapped = own.getItem(other);
                own.setItem(other, current);
                clicked.setItem(slot, swapped);
            }
            default -> {
            }
        }
        if (type == SlotType.RESULT && action != InventoryAction.NOTHING) {
            // Each taken result uses up exactly one round of inputs, so a shift-click on a
            // crafting result crafts once here, while the server keeps crafting for as long as the
            // inputs and the room last.
            useUpInputs(view.getTopInventory());
        }
        System.out.println(prefix + action + "; slot: " + show(clicked.getItem(slot)) + "; cursor: " + show(view.getCursor()));
        if (action != InventoryAction.NOTHING && clicked == view.getTopInventory()) {
            prepare(server, player, view);
        }
    }

    /** What a click will do, worked out before its event as the server does. */
    private static InventoryAction action(InventoryView view, Inventory clicked, SlotType type, ClickType click,
            PlayerInventory own, int key, ItemStack current) {
        ItemStack cursor = view.getCursor();
        if (type == SlotType.RESULT) {
            if (current == null) {
                return InventoryAction.NOTHING;
            }
            if (click == ClickType.LEFT) {
                return cursor == null ? InventoryAction.PICKUP_ALL : InventoryAction.NOTHING;
            }
            return click == ClickType.SHIFT_LEFT ? InventoryAction.MOVE_TO_OTHER_INVENTORY : InventoryAction.NOTHING;
        }
        switch (click) {
            case SHIFT_LEFT: {
                // Shift-clicking from below moves into plain containers only, not into grids.
                InventoryType top = view.getTopInventory().getType();
                boolean intoTop = clicked == view.getBottomInventory();
                return current == null || intoTop && top != InventoryType.CHEST && top != InventoryType.HOPPER
                        ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
            }
            case NUMBER_KEY:
            case SWAP_OFFHAND: {
                ItemStack other = own.getItem(click == ClickType.NUMBER_KEY ? key : OFF_HAND);
                return current == null && other == null ? InventoryAction.NOTHING : InventoryAction.HOTBAR_SWAP;
            }
            default: {
                if (cursor == null) {
                    return current == null ? InventoryAction.NOTHING : InventoryAction.PICKUP_ALL;
                }
                if (current == null) {
                    return InventoryAction.PLACE_ALL;
                }
                if (!current.isSimilar(cursor)) {
                    return InventoryAction.SWAP_WITH_CURSOR;
                }
                int room = current.getMaxStackSize() - current.getAmount();
                return room <= 0 ? InventoryAction.NOTHING
                        : cursor.getAmount() <= room ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
            }
        }
    }

    /** The input slots of a grid or an anvil, from and to (exclusive); none for other inventories. */
    private static int[] inputs(Inventory top) {
        if (top instanceof CraftingInventory) {
            return new int[] {1, top.getSize()};
        }
        return top instanceof AnvilInventory ? new int[] {0, 2} : new int[] {0, 0};
    }

    /** Taking a result uses one of each grid item, or the anvil's first item and one of its second. */
    private static void useUpInputs(Inventory top) {
        int[] inputs = inputs(top);
        for (int slot = inputs[0]; slot < inputs[1]; slot++) {
            ItemStack input = top.getItem(slot);
            if (input != null) {
                input.setAmount(top instanceof AnvilInventory && slot == 0 ? 0 : input.getAmount() - 1);
                top.setItem(slot, input);
            }
        }
    }

    private static void drag(Server server, Player player, String[] args) {
        InventoryView view = player.getOpenInventory();
        ItemStack cursor = view.getCursor();
        String prefix = "[" + player.getName() + " drag] ";
        if (cursor == null) {
            System.out.println(prefix + "nothing on the cursor");
            return;
        }
        List<Integer> slots = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            int raw = Integer.parseInt(args[i]);
            if (view.getInventory(raw) == null || view.getSlotType(raw) == SlotType.RESULT) {
                throw new IllegalArgumentException("no such slot");
            }
            ItemStack here = view.getItem(raw);
            if ((here == null || here.isSimilar(cursor) && here.getAmount() < here.getMaxStackSize()) && !slots.contains(raw)) {
                slots.add(raw);
            }
        }
        if (slots.isEmpty()) {
            System.out.println(prefix + "no slot takes the cursor");
            return;
        }
        // The stack is shared evenly; what does not divide stays on the cursor.
        int each = Math.max(1, cursor.getAmount() / slots.size());
        int left = cursor.getAmount();
        Map<Integer, ItemStack> newItems = new LinkedHashMap<>();
        for (int raw : slots) {
            ItemStack here = view.getItem(raw);
            int have = here == null ? 0 : here.getAmount();
            int moved = Math.min(Math.min(each, left), cursor.getMaxStackSize() - have);
            if (moved > 0) {
                ItemStack placed = cursor.clone();
                placed.setAmount(have + moved);
                newItems.put(raw, placed);
                left -= moved;
            }
        }
        ItemStack newCursor = null;
        if (left > 0) {
            newCursor = cursor.clone();
            newCursor.setAmount(left);
        }
        // The event is always built as a left drag (false), so only the even spread happens here,
        // never the server's right drag of one item per slot.
        InventoryDragEvent event = new InventoryDragEvent(view, newCursor, cursor.clone(), false, newItems);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            System.out.println(prefix + (event.isCancelled() ? "cancelled" : "the view was closed"));
            return;
        }
        newItems.forEach(view::setItem);
        view.setCursor(event.getCursor());
        System.out.println(prefix + newItems.keySet() + "; cursor: " + show(view.getCursor()));
        if (newItems.keySet().stream().anyMatch(raw -> raw < view.getTopInventory().getSize())) {
            prepare(server, player, view);
        }
    }

    private static void close(Player player) {
        InventoryView view = player.getOpenInventory();
        player.closeInventory();
        // The server hands back a grid's or an anvil's inputs (Player.closeInventory returns the cursor);
        // the player's own grid stays, now empty and without a result.
        Inventory top = view.getTopInventory();
        int[] inputs = inputs(top);
        for (int slot = inputs[0]; slot < inputs[1]; slot++) {
            if (top.getItem(slot) != null) {
                player.getInventory().addItem(top.getItem(slot));
                top.setItem(slot, null);
            }
        }
        if (top instanceof CraftingInventory grid) {
            grid.setResult(null);
        }
    }

    private static void workbench(Server server, Player player, String[] args) {
        if (args.length != 1 && args.length != 10) {
            throw new IllegalArgumentException("a grid has nine cells");
        }
        List<ItemStack> cells = take(player, Arrays.copyOfRange(args, 1, args.length));
        if (cells == null) {
            return;
        }
        CraftingInventory grid = new CraftingInventory(null, InventoryType.WORKBENCH);
        for (int i = 0; i < cells.size(); i++) {
            grid.setItem(i + 1, cells.get(i));
        }
        prepare(server, player, player.openInventory(grid));
    }

    private static void anvil(Server server, Player player, String[] args) {
        if (args.length < 3) {
            throw new IllegalArgumentException("an anvil takes two items");
        }
        List<ItemStack> inputs = take(player, Arrays.copyOfRange(args, 1, 3));
        if (inputs == null) {
            return;
        }
        String name = args.length > 3 ? String.join(" ", Arrays.copyOfRange(args, 3, args.length)) : null;
        AnvilInventory anvil = new AnvilInventory(null, name);
        anvil.setFirstItem(inputs.get(0));
        anvil.setSecondItem(inputs.get(1));
        prepare(server, player, player.openInventory(anvil));
    }

    /**
     * One of each named material, taken from the player's inventory ("-" is an empty cell); null,
     * with nothing taken, when the player lacks one.
     */
    private static List<ItemStack> take(Player player, String[] tokens) {
        PlayerInventory own = player.getInventory();
        ItemStack[] left = own.getContents();
        for (int slot = 0; slot < left.length; slot++) {
            left[slot] = left[slot] == null ? null : left[slot].clone();
        }
        List<ItemStack> taken = new ArrayList<>();
        for (String token : tokens) {
            if (token.equals("-")) {
                taken.add(null);
                continue;
            }
            Material material = Material.valueOf(token.toUpperCase(Locale.ROOT));
            int slot = 0;
            while (slot < left.length && (left[slot] == null || left[slot].getType() != material || left[slot].getAmount() == 0)) {
                slot++;
            }
            if (slot == left.length) {
                System.out.println("[" + player.getName() + "] has no " + material);
                return null;
            }
            ItemStack one = left[slot].clone();
            one.setAmount(1);
            taken.add(one);
            left[slot].setAmount(left[slot].getAmount() - 1);
        }
        for (int slot = 0; slot < left.length; slot++) {
            own.setItem(slot, left[slot]);
        }
        return taken;
    }

    private static void hopper(Server server, Player player, String[] args) {
        // The hopper is a new one, and it pulls in the items within two blocks of the player, not
        // the items resting above a placed hopper as on the server.
        Hopper hopper = new Hopper();
        if (args.length == 1) {
            player.openInventory(hopper.getInventory());
            return;
        }
        if (!args[1].equals("pickup")) {
            throw new IllegalArgumentException(args[1]);
        }
        boolean found = false;
        for (Entity entity : player.getNearbyEntities(2, 2, 2)) {
            if (entity instanceof Item item) {
                found = true;
                String stack = show(item.getItemStack());
                InventoryPickupItemEvent event = new InventoryPickupItemEvent(hopper.getInventory(), item);
                server.getPluginManager().callEvent(event);
                if (event.isCancelled()) {
                    System.out.println("[hopper] left " + stack + " on the ground");
                    continue;
                }
                ItemStack left = hopper.getInventory().addItem(item.getItemStack()).get(0);
                if (left == null) {
                    item.remove();
                } else {
                    item.setItemStack(left);
                }
                System.out.println("[hopper] picked up " + stack);
            }
        }
        if (!found) {
            System.out.println("[hopper] no items near " + player.getName());
        }
    }

    /** Fires the grid's or the anvil's prepare event and shows the result it leaves. */
    private static void prepare(Server server, Player player, InventoryView view) {
        Inventory top = view.getTopInventory();
        ItemStack result;
        if (top instanceof CraftingInventory grid) {
            // There is no recipe book: a result exists only where a handler sets one.
            grid.setResult(null);
            server.getPluginManager().callEvent(new PrepareItemCraftEvent(grid, view, false));
            result = grid.getResult();
        } else if (top instanceof AnvilInventory anvil) {
            PrepareAnvilEvent event = new PrepareAnvilEvent(view, anvilResult(anvil));
            server.getPluginManager().callEvent(event);
            anvil.setResult(event.getResult());
            result = anvil.getResult();
        } else {
            return;
        }
        System.out.println("[" + player.getName() + " " + top.getType().name().toLowerCase(Locale.ROOT) + "] result: " + show(result));
    }

    /** The first item renamed, or combined with an enchanted book or an item of its own type; else none. */
    private static ItemStack anvilResult(AnvilInventory anvil) {
        ItemStack first = anvil.getFirstItem();
        ItemStack second = anvil.getSecondItem();
        if (first == null) {
            return null;
        }
        ItemStack result = first.clone();
        ItemMeta meta = result.getItemMeta();
        String oldName = meta.hasDisplayName() ? PlainTextComponentSerializer.plainText().serialize(meta.displayName()) : "";
        boolean renamed = anvil.getRenameText() != null && !anvil.getRenameText().equals(oldName);
        if (renamed) {
            meta.displayName(Component.text(anvil.getRenameText()));
            result.setItemMeta(meta);
        }
        boolean combined = second != null
                && (second.getType() == Material.ENCHANTED_BOOK || second.getType() == first.getType());
        // A combined result is the first item unchanged (renamed at most): unlike the server's
        // anvil, nothing from the second item is merged in and no durability is restored.
        return renamed || combined ? result : null;
    }

    private static String show(ItemStack item) {
        return item == null ? "empty" : item.toString();
    }
}
