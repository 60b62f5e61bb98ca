// Stand-in for the Paper server API: a player; what they would see is printed and kept.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class Player extends HumanEntity implements CommandSender {
    private final String name;
    private final boolean op;
    private final PermissibleBase permissions = new PermissibleBase(this);
    private final PlayerInventory inventory;
    private final InventoryView ownView;
    private InventoryView openView;
    private final List<String> messages = new ArrayList<>();
    private String actionBar = "";
    private final Set<UUID> hidden = new HashSet<>();
    private boolean sneaking;
    private boolean sprinting;

    /** A player at the spawn of the server's first world; the UUID follows from the name. */
    public Player(String name, boolean op) {
        super(spawn(), EntityType.PLAYER,
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
        this.op = op;
        this.inventory = new PlayerInventory(this);
        this.ownView = new InventoryView(this, new CraftingInventory(this, InventoryType.CRAFTING), inventory);
    }

    private static Location spawn() {
        return Bukkit.getServer() == null ? new Location(null, 0.5, World.GROUND, 0.5)
                : Bukkit.getServer().getWorlds().get(0).getSpawnLocation();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.hasPermission(node);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return permissions.hasPermission(permission);
    }

    /** Non-API: grants (true) or revokes (false) a permission node. */
    public void setPermission(String node, boolean value) {
        permissions.setPermission(node, value);
    }

    /** Non-API: drops a grant or revocation. */
    public void unsetPermission(String node) {
        permissions.unsetPermission(node);
    }

    public boolean isOnline() {
        return Bukkit.getServer() != null && Bukkit.getServer().getPlayer(getUniqueId()) == this;
    }

    @Override
    public boolean isValid() {
        return !isDead() && isOnline();
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(text(message));
    }

    /** Printed only when the text changes. */
    public void sendActionBar(Component message) {
        String text = text(message);
        if (!text.equals(actionBar)) {
            actionBar = text;
            System.out.println("[" + name + " action bar] " + text);
        }
    }

    /** Non-API: every chat line received, in order. */
    public List<String> getMessages() {
        return messages;
    }

    /** Non-API: the action bar's current text. */
    public String getActionBar() {
        return actionBar;
    }

    /** Legacy text, then each hover text and click target in it, e.g. " {click: run /cswords select}". */
    private static String text(Component component) {
        StringBuilder text = new StringBuilder(LegacyComponentSerializer.legacySection().serialize(component));
        appendEvents(component, text);
        return text.toString();
    }

    private static void appendEvents(Component component, StringBuilder text) {
        if (component.hoverEvent() != null && component.hoverEvent().value() instanceof Component hover) {
            text.append(" {hover: ").append(PlainTextComponentSerializer.plainText().serialize(hover).replace("\n", " / "))
                    .append('}');
        }
        ClickEvent click = component.clickEvent();
        if (click != null) {
            String action = click.action().name().toLowerCase().replace("_command", "").replace("_url", "");
            text.append(" {click: ").append(action).append(' ').append(click.value()).append('}');
        }
        for (Component child : component.children()) {
            appendEvents(child, text);
        }
    }

    /**
     * This stub has an empty body. On Paper the sound plays to this player at that location.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
    }

    public void hidePlayer(Plugin plugin, Player player) {
        // One shared set ignores the plugin, so any plugin's showPlayer undoes every hide. Paper
        // keeps the player hidden until each plugin that hid them shows them again.
        hidden.add(player.getUniqueId());
    }

    public void showPlayer(Plugin plugin, Player player) {
        hidden.remove(player.getUniqueId());
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player.getUniqueId());
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Closes what was open, then opens the inventory and prints its title and filled slots. */
    @Override
    public InventoryView openInventory(Inventory top) {
        // No InventoryOpenEvent is fired and the view always opens, unlike Paper, where a
        // cancelled open event leaves the inventory closed.
        closeInventory();
        openView = new InventoryView(this, top, inventory);
        for (String line : openView.describe()) {
            System.out.println("[" + name + " view] " + line);
        }
        return openView;
    }

    /** The open view, or the player's own (a crafting grid over the inventory) when none is open. */
    @Override
    public InventoryView getOpenInventory() {
        return openView != null ? openView : ownView;
    }

    /** Fires InventoryCloseEvent for an open view; a stack left on the cursor goes back to the inventory. */
    @Override
    public void closeInventory() {
        InventoryView view = openView;
        if (view == null) {
            return;
        }
        openView = null;
        Bukkit.getPluginManager().callEvent(new InventoryCloseEvent(view));
        System.out.println("[" + name + " view] closed");
        ItemStack cursor = view.getCursor();
        if (cursor != null) {
            view.setCursor(null);
            for (ItemStack rest : inventory.addItem(cursor).values()) {
                getWorld().dropItem(getEyeLocation(), rest);
            }
        }
    }

    @Override
    public ItemStack getItemOnCursor() {
        ItemStack cursor = getOpenInventory().getCursor();
        return cursor != null ? cursor : new ItemStack(Material.AIR);
    }

    /** EntityDeathEvent with the inventory as drops; the drops fall, and the player respawns at the world spawn. */
    @Override
    protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack item : inventory.getContents()) {
            if (item != null) {
                drops.add(item);
            }
        }
        // Paper fires PlayerDeathEvent for a player, and its handlers can edit the drops. Here a
        // plain EntityDeathEvent keeps no list, so every stack falls.
        Bukkit.getPluginManager().callEvent(new EntityDeathEvent(this, drops));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, null);
        }
        List<Item> dropped = new ArrayList<>();
        for (ItemStack drop : drops) {
            dropped.add(getWorld().dropItemNaturally(getLocation(), drop));
        }
        System.out.println(name + " died" + (dropped.isEmpty() ? "" : ", dropping " + dropped));
        clearPotionEffects();
        setFireTicks(0);
        setVelocity(new Vector());
        setHealth(getAttribute(Attribute.MAX_HEALTH).getValue());
        // The respawn is instant here, with no death screen or PlayerRespawnEvent as on Paper.
        teleport(getWorld().getSpawnLocation());
    }

    @Override
    public String toString() {
        return name;
    }
}
