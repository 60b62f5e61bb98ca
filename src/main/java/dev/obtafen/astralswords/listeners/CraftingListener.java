/*
 * Controls the crafting of celestial swords. onPrepareCraft matches the crafting grid against each
 * sword's recipe and shows the sword as the result only when the player has astral.craft and
 * swordTracker allows it. onCraft runs the same two checks when a craft is taken, then records and
 * announces the sword through handleSwordCrafting. onInventoryClick does the same for other clicks
 * on a workbench's result slot, but defers the recording by one tick so the sword can be found in
 * the player's inventory.
 */
package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.managers.AnnouncementManager;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;
import dev.obtafen.astralswords.utils.GUIUtils;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class CraftingListener implements Listener {
    private final SwordTracker swordTracker;
    private final Plugin plugin;

    public CraftingListener(SwordTracker swordTracker, Plugin plugin) {
        this.swordTracker = swordTracker;
        this.plugin = plugin;
    }

    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // The view's player is a HumanEntity, so any viewer that is not a Player is skipped before
        // the cast.
        if (!(event.getView().getPlayer() instanceof Player)) return;
        Player player = (Player) event.getView().getPlayer();

        CraftingInventory inventory = event.getInventory();
        // A workbench matrix has 9 slots and the player's own 2x2 grid has 4; matchesRecipe
        // rejects the 4-slot grid.
        ItemStack[] matrix = inventory.getMatrix();
        
        // Check if the crafting matrix is empty
        if (isEmpty(matrix)) {
            // With an empty grid the result is left as it is and no recipe is compared.
            return;
        }
        
        // Swords are tried in enum order and the first recipe that matches wins, so a later sword
        // with an identical recipe is never reached.
        for (CelestialSword sword : CelestialSword.values()) {
            if (matchesRecipe(matrix, sword)) {
                // Check permission first
                if (!player.hasPermission("astral.craft")) {
                    player.sendMessage("§cYou don't have permission to craft celestial swords.");
                    // A null result empties the result slot, so nothing can be taken from it.
                    inventory.setResult(null);
                    return;
                }
                
                // Then check if already crafted
                if (!swordTracker.canCraftSword(player, sword)) {
                    // A failed tracker check clears the result without sending the player a
                    // message.
                    inventory.setResult(null);
                    return;
                }
                inventory.setResult(GUIUtils.createSwordItem(sword, false));
                return;
            }
        }
    }

    /**
     * Null and AIR slots both count as empty, and a zero-length matrix counts as empty too.
     */
    private boolean isEmpty(ItemStack[] matrix) {
        for (ItemStack item : matrix) {
            if (item != null && item.getType() != Material.AIR) {
                return false;
            }
        }
        return true;
    }

    @EventHandler
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        ItemStack result = event.getCurrentItem();
        // Swords are identified only by the plain text of their display name, so a stack with no
        // meta or no display name is ignored.
        if (result == null || !result.hasItemMeta() || result.getItemMeta().displayName() == null) return;
        String itemName = PlainTextComponentSerializer.plainText().serialize(result.getItemMeta().displayName());

        CelestialSword sword = CelestialSword.getByName(itemName);
        if (sword == null) return;

        // Check permission first
        if (!player.hasPermission("astral.craft")) {
            event.setCancelled(true);
            player.sendMessage("§cYou don't have permission to craft celestial swords.");
            return;
        }

        // Then check if already crafted
        if (!swordTracker.canCraftSword(player, sword)) {
            event.setCancelled(true);
            return;
        }

        // The stack in the result slot is the one that gets tracked.
        handleSwordCrafting(player, result, sword);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // A craft is onCraft's: handling it here too would track and announce it twice.
        if (event instanceof CraftItemEvent || !(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        // Handle clicks on the workbench result slot
        if (event.getClickedInventory() != null && 
            event.getClickedInventory().getType() == InventoryType.WORKBENCH &&
            event.getSlot() == 0) { // Result slot
            
            // Only clicks on a workbench's result slot that are not CraftItemEvents reach this
            // point.
            ItemStack clickedItem = event.getCurrentItem();
            if (clickedItem == null || !clickedItem.hasItemMeta() || clickedItem.getItemMeta().displayName() == null) return;
            
            String itemName = PlainTextComponentSerializer.plainText().serialize(clickedItem.getItemMeta().displayName());
            CelestialSword sword = CelestialSword.getByName(itemName);
            
            if (sword != null) {
                // Check permission first
                if (!player.hasPermission("astral.craft")) {
                    event.setCancelled(true);
                    player.sendMessage("§cYou don't have permission to craft celestial swords.");
                    return;
                }

                // Then check if already crafted
                if (!swordTracker.canCraftSword(player, sword)) {
                    event.setCancelled(true);
                    return;
                }

                // On the next tick, find the crafted sword in the player's inventory and track it
                new BukkitRunnable() {
                    @Override
                    public void run() {
                        // The task runs one tick later, after the click has been applied, and
                        // scans slots in order. It tracks the first stack whose name matches the
                        // sword and stops there. If no such stack is in the inventory by then,
                        // nothing is tracked or announced.
                        for (ItemStack item : player.getInventory().getContents()) {
                            if (isCelestialSword(item, sword)) {
                                handleSwordCrafting(player, item, sword);
                                break;
                            }
                        }
                    }
                }.runTaskLater(plugin, 1L);
            }
        }
    }

    /**
     * The steps run in this order: the tracker records the sword, the player gets a private
     * message, then the craft is announced to everyone.
     */
    private void handleSwordCrafting(Player player, ItemStack swordItem, CelestialSword sword) {
        // Track the sword crafting
        swordTracker.trackSword(player, swordItem, sword);

        // Notify the player
        player.sendMessage("§aYou have crafted the " + sword.getDisplayName() + "§a!");

        // Announce globally
        AnnouncementManager.announceSwordCrafting(player, sword);
    }

    /**
     * The match is an exact string comparison with getDisplayName, so it also rejects null stacks
     * and stacks with no name.
     */
    private boolean isCelestialSword(ItemStack item, CelestialSword sword) {
        if (item == null || !item.hasItemMeta() || item.getItemMeta().displayName() == null) return false;
        String itemName = PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName());
        return sword.getDisplayName().equals(itemName);
    }

    /**
     * Compares slot by slot in the same row-major order as the recipe, with no shifting or
     * mirroring. For example, a recipe that needs an item only at index 4 (the centre) fails if
     * that item sits at index 3. Only materials are compared; amounts and meta are ignored. The
     * recipe must have at least 9 entries.
     */
    private boolean matchesRecipe(ItemStack[] matrix, CelestialSword sword) {
        Material[] recipe = sword.getRecipe();

        // Recipes need a full 3x3 grid
        if (matrix.length < 9) {
            // The 2x2 player grid, with 4 slots, ends here.
            return false;
        }

        // Check each position in the recipe
        for (int i = 0; i < 9; i++) {
            ItemStack item = matrix[i];
            Material required = recipe[i];
            
            // Consider both AIR and null as empty slots
            boolean itemIsEmpty = item == null || item.getType() == Material.AIR;
            boolean requiredIsEmpty = required == Material.AIR;
            
            if (itemIsEmpty && requiredIsEmpty) {
                continue; // Both empty, that's fine
            }
            
            // An empty slot where a material is required fails here, and so does any item placed
            // where AIR is required or any item of a different material.
            if (itemIsEmpty || item.getType() != required) {
                return false; // Wrong material or unexpected item
            }
        }
        return true;
    }
}
