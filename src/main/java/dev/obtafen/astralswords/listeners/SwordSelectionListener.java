package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.gui.SwordSelectionGUI;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

/**
 * Handles the selection process when a player has a celestial sword
 * but finds another one. Integrates with the multi-sword permission system.
 */
public class SwordSelectionListener implements Listener {

    private final SwordTracker swordTracker;
    /**
     * Matched as a case-sensitive prefix of the raw command message. It is also reused as the
     * button's click command, so the two stay in step.
     */
    private static final String SELECTION_COMMAND = "/cswords select";

    // Maps player UUIDs to their pending sword choices
    private static final Map<UUID, Item> pendingSelections = new HashMap<>();

    // Cooldown tracking for messages
    private static final Map<UUID, Long> messageTimestamps = new HashMap<>();
    /**
     * Selection prompts are spaced at least 10000 ms apart per player.
     */
    private static final long MESSAGE_COOLDOWN_MS = TimeUnit.SECONDS.toMillis(10);

    // Permission for holding multiple swords
    private static final Permission MULTI_SWORD_PERMISSION = new Permission(
            "astral.multisword",
            "Allows players to hold more than one celestial sword",
            PermissionDefault.FALSE);

    /**
     * Creates a new sword selection listener.
     *
     * @param swordTracker The sword tracker service
     */
    public SwordSelectionListener(SwordTracker swordTracker) {
        this.swordTracker = swordTracker;
    }

    /**
     * Handles picking up celestial swords when player already has one.
     * Detects when a player tries to pick up a sword while already holding
     * any celestial sword.
     *
     * @param event The entity pickup item event
     */
    @EventHandler
    public void onEntityPickupItem(EntityPickupItemEvent event) {
        // Only players can trigger a selection; other entities pick up swords normally.
        if (!(event.getEntity() instanceof Player)) {
            return;
        }

        Player player = (Player) event.getEntity();
        Item item = event.getItem();
        ItemStack itemStack = item.getItemStack();

        // Check if the item on the ground is a celestial sword
        CelestialSword groundSword = swordTracker.getSwordType(itemStack);
        // Non-sword items return before the inventory scan.
        if (groundSword == null) {
            return;
        }

        // Check inventory for existing celestial sword
        ItemStack currentSword = null;
        // The first sword found is the one offered for swapping. Without the multi-sword
        // permission the pickup is cancelled and the ground entity is stored, replacing any
        // earlier pending item for this player. The permission's default is FALSE, so operators
        // also need it granted.
        for (ItemStack invItem : player.getInventory().getContents()) {
            if (invItem != null) {
                CelestialSword existingSword = swordTracker.getSwordType(invItem);
                if (existingSword != null) {
                    currentSword = invItem;
                    break;
                }
            }
        }

        // If player has a sword and doesn't have multi-sword permission, handle
        // selection
        if (currentSword != null && !player.hasPermission(MULTI_SWORD_PERMISSION)) {
            // Cancel the pickup
            event.setCancelled(true);

            // Remember the ground item for the selection command
            pendingSelections.put(player.getUniqueId(), item);

            // Send appropriate message with rate limiting
            sendSelectionMessage(player, currentSword, itemStack);
        }
    }

    /**
     * Processes the selection command to show the GUI.
     *
     * @param event The command preprocess event
     */
    @EventHandler
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        // The event is cancelled for every message starting with the command, so no registered
        // command handler sees it.
        Player player = event.getPlayer();
        String command = event.getMessage();

        // Process only the select command
        if (!command.startsWith(SELECTION_COMMAND)) {
            return;
        }

        // Cancel the command so it is not processed any further
        event.setCancelled(true);

        // Get pending selection
        Item groundItem = pendingSelections.get(player.getUniqueId());
        // The stored entity may have been picked up or despawned since; a dead entity clears the
        // stale entry.
        if (groundItem == null || groundItem.isDead()) {
            player.sendMessage("§cThere is no sword selection pending.");
            pendingSelections.remove(player.getUniqueId());
            return;
        }

        // Double-check player still has a sword
        ItemStack currentSword = null;
        // The inventory is rescanned because it may have changed since the pickup attempt.
        for (ItemStack invItem : player.getInventory().getContents()) {
            if (invItem != null) {
                CelestialSword existingSword = swordTracker.getSwordType(invItem);
                if (existingSword != null) {
                    currentSword = invItem;
                    break;
                }
            }
        }

        // If the player no longer has a sword, drop the pending selection
        if (currentSword == null) {
            // Failed checks clear the entry; a successful GUI open leaves it in place.
            player.sendMessage("§cYou no longer have a celestial sword in your inventory.");
            pendingSelections.remove(player.getUniqueId());
            return;
        }

        // Open the selection GUI
        SwordSelectionGUI.openSelectionGUI(player, currentSword, groundItem);
    }

    /**
     * Sends a message to the player about the sword selection with rate limiting.
     *
     * @param player      The player to notify
     * @param currentItem The sword the player currently has
     * @param groundItem  The sword the player is trying to pick up
     */
    private void sendSelectionMessage(Player player, ItemStack currentItem, ItemStack groundItem) {
        UUID playerId = player.getUniqueId();
        long currentTime = System.currentTimeMillis();

        // Check if player is in cooldown
        if (messageTimestamps.containsKey(playerId)) {
            long lastMessageTime = messageTimestamps.get(playerId);
            if (currentTime - lastMessageTime < MESSAGE_COOLDOWN_MS) {
                // Still in cooldown, don't spam them
                return;
            }
        }

        // Update timestamp
        messageTimestamps.put(playerId, currentTime);

        // Get item names
        String currentItemName = PlainTextComponentSerializer.plainText().serialize(
                currentItem.getItemMeta().displayName());
        String groundItemName = PlainTextComponentSerializer.plainText().serialize(
                groundItem.getItemMeta().displayName());

        // Create message
        Component message = Component.text("You found a ")
                .color(NamedTextColor.GOLD)
                .append(Component.text(groundItemName).color(NamedTextColor.YELLOW))
                .append(Component.text(" but you already have a ").color(NamedTextColor.GOLD))
                .append(Component.text(currentItemName).color(NamedTextColor.YELLOW))
                .append(Component.text(".").color(NamedTextColor.GOLD));

        // Create clickable button
        Component button = Component.text("[Choose Which Sword to Keep]")
                .color(NamedTextColor.GREEN)
                .decorate(TextDecoration.BOLD)
                .clickEvent(ClickEvent.runCommand(SELECTION_COMMAND));

        // These are sent as three separate chat lines so the button stands on its own line.
        player.sendMessage(message);
        player.sendMessage(button);
        player.sendMessage(Component.text("Click the button above to choose which sword to keep.")
                .color(NamedTextColor.GRAY));
    }

    /**
     * Clears out the pending selection and message cooldown of a player.
     *
     * @param player The player whose state is cleared
     */
    public static void cleanupPendingSelections(Player player) {
        // Both maps are static and shared by all listener instances, so entries persist until this
        // is called.
        UUID playerId = player.getUniqueId();
        pendingSelections.remove(playerId);
        messageTimestamps.remove(playerId);
    }
}
