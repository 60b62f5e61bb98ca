package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.entity.ItemMergeEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Tracks the lifecycle of Celestial Swords from spawning to destruction.
 * Handles all destruction and removal events for celestial swords.
 */
public class SwordLifecycleListener implements Listener {

  /**
   * The tracker and plugin are shared across all handlers and scheduled tasks below.
   */
  private final SwordTracker swordTracker;
  private final Plugin plugin;

  // Holds items that might be lost while burning, in an explosion or during chunk unload; a
  // pickup removes the entry, so the check that follows knows the sword was taken, not lost
  private final Map<UUID, ItemStack> trackedItemEntities = new HashMap<>();

  /**
   * Creates a new lifecycle listener with required dependencies.
   *
   * @param swordTracker The sword tracker service
   * @param plugin       The plugin instance
   */
  public SwordLifecycleListener(SwordTracker swordTracker, Plugin plugin) {
    this.swordTracker = swordTracker;
    this.plugin = plugin;
  }

  /**
   * Tracks celestial swords when they despawn naturally.
   *
   * @param event The item despawn event
   */
  @EventHandler
  public void onItemDespawn(ItemDespawnEvent event) {
    Item item = event.getEntity();
    ItemStack itemStack = item.getItemStack();

    // Items without a celestial display name fall through in handleSwordRemoval, so no type check
    // is needed here.
    handleSwordRemoval(itemStack, "despawned naturally");
  }

  /**
   * Tracks celestial swords that are destroyed by damage (like fire, lava, etc.)
   *
   * @param event The entity damage event
   */
  @EventHandler
  public void onEntityDamage(EntityDamageEvent event) {
    Entity entity = event.getEntity();

    if (entity instanceof Item item) {
      // This counts as destruction when the hit meets or exceeds the item's remaining health. VOID
      // and LAVA count regardless of the damage amount.
      if (event.getDamage() >= item.getHealth() ||
          event.getCause() == EntityDamageEvent.DamageCause.VOID ||
          event.getCause() == EntityDamageEvent.DamageCause.LAVA) {
        // For cause FIRE_TICK the reason reads "destroyed by fire_tick".
        handleSwordRemoval(item.getItemStack(), "destroyed by " + event.getCause().name().toLowerCase());
      }
    }
  }

  /**
   * Tracks celestial swords that are burned.
   *
   * @param event The entity combust event
   */
  @EventHandler
  public void onEntityCombust(EntityCombustEvent event) {
    Entity entity = event.getEntity();

    if (entity instanceof Item) {
      ItemStack itemStack = ((Item) entity).getItemStack();
      // Only swords recognised by the tracker are watched; other burning items are ignored.
      CelestialSword swordType = swordTracker.getSwordType(itemStack);

      if (swordType != null) {
        // The clone is keyed by entity UUID, so a pickup within the delay can remove the key.
        trackedItemEntities.put(entity.getUniqueId(), itemStack.clone());

        // 40 ticks is 2 seconds at the normal 20 ticks per second, giving the fire time to finish
        // the item.
        new BukkitRunnable() {
          @Override
          public void run() {
            // The captured stack, not the clone, is passed on. The entry is only removed when a
            // loss is reported; a pickup has removed it already.
            if ((!entity.isValid() || entity.isDead()) && trackedItemEntities.containsKey(entity.getUniqueId())) {
              handleSwordRemoval(itemStack, "burned in fire");
              trackedItemEntities.remove(entity.getUniqueId());
            }
          }
        }.runTaskLater(plugin, 40L);
      }
    }
  }

  /**
   * Tracks celestial swords that are dropped by players.
   *
   * @param event The player drop item event
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerDropItem(PlayerDropItemEvent event) {
    Player player = event.getPlayer();
    Item droppedItem = event.getItemDrop();
    ItemStack itemStack = droppedItem.getItemStack();

    // Swords are identified by the plain text of their display name, so unnamed items are skipped.
    if (!itemStack.hasItemMeta() || itemStack.getItemMeta().displayName() == null) {
      return;
    }

    String itemName = PlainTextComponentSerializer.plainText()
        .serialize(itemStack.getItemMeta().displayName());
    CelestialSword sword = CelestialSword.getByName(itemName);

    // Only the owner's own drop releases tracking; other players' drops send nothing.
    if (sword != null && swordTracker.isSwordOwner(player, itemStack)) {

      swordTracker.untrackSword(player, sword);
      player.sendMessage("§cYou dropped your " + sword.getDisplayName()
          + "§c. Anyone can now pick it up.");
    }
  }

  /**
   * Tracks celestial swords that are affected by explosions.
   *
   * @param event The entity explode event
   */
  @EventHandler
  public void onEntityExplode(EntityExplodeEvent event) {
    // Half-sizes of 5 give a box reaching 5 blocks each way from the blast centre.
    event.getLocation().getWorld().getNearbyEntities(
        event.getLocation(), 5, 5, 5).forEach(entity -> {

          if (entity instanceof Item) {
            Item item = (Item) entity;
            ItemStack itemStack = item.getItemStack();

            if (swordTracker.getSwordType(itemStack) != null) {
              trackedItemEntities.put(entity.getUniqueId(), itemStack.clone());

              // Checking 5 ticks later lets the explosion's damage remove the item first. Each
              // nearby sword gets its own task.
              new BukkitRunnable() {
                @Override
                public void run() {
                  if ((!entity.isValid() || entity.isDead()) && trackedItemEntities.remove(entity.getUniqueId()) != null) {
                    handleSwordRemoval(itemStack, "destroyed by explosion");
                  }
                }
              }.runTaskLater(plugin, 5L);
            }
          }
        });
  }

  /**
   * Prevents celestial swords from merging with other items.
   * This maintains proper tracking of each sword instance.
   *
   * @param event The item merge event
   */
  @EventHandler
  public void onItemMerge(ItemMergeEvent event) {
    Item source = event.getEntity();
    Item target = event.getTarget();

    ItemStack sourceItem = source.getItemStack();
    ItemStack targetItem = target.getItemStack();

    CelestialSword sourceSword = swordTracker.getSwordType(sourceItem);
    CelestialSword targetSword = swordTracker.getSwordType(targetItem);

    // Don't allow Celestial Swords to merge with anything or anything to merge
    // with Celestial Swords
    if (sourceSword != null || targetSword != null) {
      // Cancelling when either side is a sword keeps every sword in its own item entity, so
      // UUID-keyed tracking stays valid. One log line is written per blocked merge attempt.
      event.setCancelled(true);
      plugin.getLogger().info("Prevented merging of Celestial Sword items to maintain tracking integrity");
    }
  }

  /**
   * Tracks celestial swords that are affected by chunk unloading.
   *
   * @param event The chunk unload event
   */
  @EventHandler
  public void onChunkUnload(ChunkUnloadEvent event) {
    for (Entity entity : event.getChunk().getEntities()) {
      if (entity instanceof Item item) {
        ItemStack itemStack = item.getItemStack();
        CelestialSword swordType = swordTracker.getSwordType(itemStack);

        if (swordType != null) {
          // The clone is keyed by UUID so a later pickup can clear it before the check runs.
          trackedItemEntities.put(entity.getUniqueId(), itemStack.clone());

          // 200 ticks is 10 seconds. A loss is reported only if the chunk is loaded again without
          // the entity (a reloaded entity is a new object with the same UUID) and no pickup
          // removed its key; in a chunk still unloaded the sword is kept, not lost.
          new BukkitRunnable() {
            @Override
            public void run() {
              if (event.getChunk().isLoaded() && Bukkit.getEntity(entity.getUniqueId()) == null
                  && trackedItemEntities.containsKey(entity.getUniqueId())) {
                handleSwordRemoval(itemStack, "lost during chunk unload");
                trackedItemEntities.remove(entity.getUniqueId());
              }
            }
          }.runTaskLater(plugin, 200L);
        }
      }
    }
  }

  /**
   * Handles celestial sword recovery when a player picks up a dropped sword.
   * Checks the inventory and cursor for other celestial swords.
   *
   * @param event The entity pickup item event
   */
  @EventHandler
  public void onEntityPickupItem(EntityPickupItemEvent event) {
    // The item entity has been picked up, so stop tracking it
    ItemStack watched = trackedItemEntities.remove(event.getItem().getUniqueId());

    // The key was cleared before this player check, so a pickup by any entity stops the watch
    // (a pickup refused below puts it back).
    if (event.getEntity() instanceof Player player) {
      Item item = event.getItem();
      ItemStack itemStack = item.getItemStack();

      if (!itemStack.hasItemMeta() || itemStack.getItemMeta().displayName() == null) {
        return;
      }

      String itemName = PlainTextComponentSerializer.plainText()
          .serialize(itemStack.getItemMeta().displayName());
      CelestialSword sword = CelestialSword.getByName(itemName);

      if (sword != null) {
        // Check inventory for other celestial swords
        boolean hasOtherCelestialSword = false;
        // Any slot returned by getContents that holds a named celestial sword blocks the pickup.
        for (ItemStack invItem : player.getInventory().getContents()) {
          if (invItem == null)
            continue;

          if (invItem.hasItemMeta() && invItem.getItemMeta().displayName() != null) {
            String invItemName = PlainTextComponentSerializer.plainText()
                .serialize(invItem.getItemMeta().displayName());
            CelestialSword existingSword = CelestialSword.getByName(invItemName);

            if (existingSword != null) {
              hasOtherCelestialSword = true;
              break;
            }
          }
        }

        // Also check cursor slot for celestial swords
        if (!hasOtherCelestialSword && player.getOpenInventory() != null) {
          // The cursor stack is not part of the inventory contents, so it is checked separately.
          ItemStack cursorItem = player.getItemOnCursor();
          if (cursorItem != null && cursorItem.hasItemMeta() && cursorItem.getItemMeta().displayName() != null) {

            String cursorItemName = PlainTextComponentSerializer.plainText()
                .serialize(cursorItem.getItemMeta().displayName());
            CelestialSword cursorSword = CelestialSword.getByName(cursorItemName);

            if (cursorSword != null) {
              hasOtherCelestialSword = true;
            }
          }
        }

        // If player already has a celestial sword, prevent pickup
        if (hasOtherCelestialSword) {
          // Cancelling leaves the sword on the ground, and watched if it was.
          event.setCancelled(true);
          if (watched != null) {
            trackedItemEntities.put(item.getUniqueId(), watched);
          }
          player.sendMessage("§cYou cannot hold more than one Celestial Sword at a time.");
          return;
        }

        // Track the newly picked up sword
        swordTracker.trackSword(player, itemStack, sword);
        player.sendMessage("§aYou have claimed the " + sword.getDisplayName() + "§a!");
      }
    }
  }

  /**
   * Notifies a dying player about each owned celestial sword they drop.
   *
   * @param event The entity death event
   */
  @EventHandler
  public void onEntityDeath(EntityDeathEvent event) {
    // This only messages the owner; tracking is not changed here.
    if (event.getEntity() instanceof Player player) {
      for (ItemStack item : player.getInventory().getContents()) {
        if (item == null || !item.hasItemMeta() || item.getItemMeta().displayName() == null) {
          continue;
        }

        String itemName = PlainTextComponentSerializer.plainText()
            .serialize(item.getItemMeta().displayName());
        CelestialSword sword = CelestialSword.getByName(itemName);

        if (sword != null && swordTracker.isSwordOwner(player, item)) {

          player.sendMessage("§cYou dropped your " + sword.getDisplayName()
              + "§c. You can reclaim it if you find it!");
        }
      }
    }
  }

  /**
   * Helper method to handle the removal of a sword from tracking.
   * Also handles when swords are removed from players.
   *
   * @param item   The item stack representing the sword
   * @param reason The reason why the sword was removed
   */
  final void handleSwordRemoval(ItemStack item, String reason) {
    // Non-sword or unnamed stacks end here, so callers may pass any item.
    if (item == null || !item.hasItemMeta() || item.getItemMeta().displayName() == null) {
      return;
    }

    String itemName = PlainTextComponentSerializer.plainText()
        .serialize(item.getItemMeta().displayName());
    CelestialSword sword = CelestialSword.getByName(itemName);

    if (sword != null) {
      // First, find any player who currently has this sword
      // and notify them that their sword was destroyed
      for (Player onlinePlayer : Bukkit.getServer().getOnlinePlayers()) {
        if (swordTracker.isSwordOwner(onlinePlayer, item)) {
          swordTracker.untrackSword(onlinePlayer, sword);
          onlinePlayer.sendMessage("§cYour " + sword.getDisplayName() + " has been destroyed (" + reason + ").");
          break;
        }
      }

      // Now remove the sword completely from all tracking structures
      swordTracker.removeSwordCompletely(sword);
    }
  }
}
