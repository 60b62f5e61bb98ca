package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.abilities.EclipseBlade;
import dev.obtafen.astralswords.abilities.SoulReaverAbility;
import dev.obtafen.astralswords.abilities.ThunderstrikeAbility;
import dev.obtafen.astralswords.abilities.VenomEdgeAbility;
import dev.obtafen.astralswords.managers.AbilityManager;
import dev.obtafen.astralswords.managers.ActionBarManager;
import dev.obtafen.astralswords.managers.ConfigManager;
import dev.obtafen.astralswords.managers.TrustManager;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Listener for sword effects and behaviors.
 * Handles ability activation and passive effects from celestial swords.
 */
public class SwordEffectsListener implements Listener {
  private final Plugin plugin;
  private final AbilityManager abilityManager;
  private final SwordTracker swordTracker;
  /**
   * Records the one effect this listener granted to each player, so only that effect is later
   * removed. recordEffect takes the earlier one away when another replaces it, so at most one
   * effect type is tracked, and granted, per player.
   */
  private final Map<UUID, PotionEffectType> activeSwordEffects = new HashMap<>();
  private BukkitRunnable swordEffectTask;

  /**
   * Creates a new sword effects listener.
   *
   * @param plugin The plugin instance
   * @param abilityManager The ability manager
   * @param swordTracker The sword tracker
   */
  public SwordEffectsListener(Plugin plugin, AbilityManager abilityManager, SwordTracker swordTracker) {
      this.plugin = plugin;
      this.abilityManager = abilityManager;
      this.swordTracker = swordTracker;
      // The repeating task starts as soon as the listener is built and runs until
      // stopSwordEffectTask cancels it.
      startSwordEffectTask();
  }

  /**
   * Starts the periodic task for maintaining sword effects.
   */
  private void startSwordEffectTask() {
      swordEffectTask = new BukkitRunnable() {
          @Override
          public void run() {
              // Update invisibility for all Eclipse Blade users
              EclipseBlade eclipseBlade = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);

              for (Player player : plugin.getServer().getOnlinePlayers()) {
                  ItemStack held = player.getInventory().getItemInMainHand();
                  boolean hasPhoenix = isPhoenixTalon(held);
                  boolean hasWindblade = isWindblade(held);
                  boolean hasWarden = isWardensOath(held);
                  // This is read before the branches below, so the removal branch sees what was
                  // recorded on earlier runs.
                  PotionEffectType activeEffect = activeSwordEffects.get(player.getUniqueId());

                  // Update invisibility
                  if (eclipseBlade != null) {
                      // This is called on every run with the current held state, so invisibility
                      // is switched off here as well as on.
                      eclipseBlade.updateInvisibility(player, isEclipseBlade(held));
                  }

                  // Echo Sense is checked outside the effect chain below, so it applies regardless
                  // of which branch runs.
                  if (hasWarden) {
                      applyEchoSense(player);
                  }

                  // Maintain sword effects
                  if (hasPhoenix) {
                      // The effect is granted only when absent, so fire resistance from another
                      // source is neither replaced nor recorded. Integer.MAX_VALUE lasts until
                      // removed, and amplifier 0 is level I.
                      if (!player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
                          player.addPotionEffect(new PotionEffect(
                                  PotionEffectType.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false));
                          recordEffect(player, PotionEffectType.FIRE_RESISTANCE);
                      }
                  } else if (hasWindblade) {
                      // Amplifier 1 is Speed II.
                      if (!player.hasPotionEffect(PotionEffectType.SPEED)) {
                          player.addPotionEffect(new PotionEffect(
                                  PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
                          recordEffect(player, PotionEffectType.SPEED);
                      }
                  } else if (activeEffect != null) {
                      // Remove the tracked effect when no effect sword is held
                      if (player.hasPotionEffect(activeEffect)) {
                          // Removal happens only while the player still has the effect. If the
                          // effect already ended (milk), only the map entry goes.
                          player.removePotionEffect(activeEffect);
                      }
                      activeSwordEffects.remove(player.getUniqueId());
                  }
              }
          }
      };
      // The echo-sense refresh setting sets the period for everything in this task, including
      // invisibility and sword effects. It is clamped to at least 1 tick, and the default of 20
      // ticks runs once a second.
      long refreshTicks = Math.max(1L, ConfigManager.getInstance().getInt("abilities.wardens-oath.echo-sense.refresh-ticks", 20));
      swordEffectTask.runTaskTimer(plugin, 0L, refreshTicks);
  }

  /**
   * Stops the sword effect task.
   */
  public void stopSwordEffectTask() {
      // The isCancelled check avoids cancelling a task twice.
      if (swordEffectTask != null && !swordEffectTask.isCancelled()) {
          swordEffectTask.cancel();
      }

      // Clean up any Eclipse Blade invisibility states
      EclipseBlade eclipseBlade = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
      if (eclipseBlade != null) {
          // Once the task stops, invisibility is no longer refreshed, so every player's
          // invisibility state is cleared here.
          eclipseBlade.clearInvisibility();
      }

      // The recorded effects never run out, so they are taken back with the task.
      activeSwordEffects.forEach((id, type) -> {
          Player player = plugin.getServer().getPlayer(id);
          if (player != null) {
              player.removePotionEffect(type);
          }
      });
      activeSwordEffects.clear();
  }

  /**
   * Records the effect just granted to the player. An effect recorded earlier is no longer
   * tracked, so it is removed.
   *
   * @param player The player
   * @param type The effect granted
   */
  private void recordEffect(Player player, PotionEffectType type) {
      PotionEffectType previous = activeSwordEffects.put(player.getUniqueId(), type);
      if (previous != null && previous != type) {
          player.removePotionEffect(previous);
      }
  }

  /**
   * Handles entity damage events for sword effects and abilities.
   *
   * @param event The entity damage event
   */
  @EventHandler(ignoreCancelled = true)
  public void onEntityDamage(EntityDamageByEntityEvent event) {
      // Only player attackers get sword effects or trust protection.
      if (!(event.getDamager() instanceof Player)) return;

      Player player = (Player) event.getDamager();

      // Check if attacking a trusted player
      if (event.getEntity() instanceof Player) {
          Player victim = (Player) event.getEntity();
          // Cancelling drops the whole hit, so a trusted player takes no damage and triggers no
          // sword effect.
          if (TrustManager.isTrusted(player, victim)) {
              event.setCancelled(true);
              return;
          }
      }

      // Get held item
      ItemStack weapon = player.getInventory().getItemInMainHand();
      // This approximates a critical hit as falling with downward velocity at the moment of
      // attack.
      boolean isCrit = player.getFallDistance() > 0 && player.getVelocity().getY() < 0;

      // Handle sword effects
      if (event.getEntity() instanceof LivingEntity) {
          LivingEntity victim = (LivingEntity) event.getEntity();
          // A null sword type means the weapon is not a celestial sword, and no effect applies.
          CelestialSword swordType = swordTracker.getSwordType(weapon);

          if (swordType != null) {
              // Phoenix Talon, Windblade and Warden's Oath have no case here, so they add nothing
              // on hit.
              switch (swordType) {
                  case THUNDERSTRIKE -> {
                      ThunderstrikeAbility thunderstrike =
                              (ThunderstrikeAbility) abilityManager.getAbility(CelestialSword.THUNDERSTRIKE);
                      if (thunderstrike != null) {
                          thunderstrike.handleAttack(player, victim, isCrit);
                      }
                  }
                  case VENOM_EDGE -> {
                      handleVenomEdgeEffect(player, victim);
                  }
                  case ECLIPSE_BLADE -> {
                      applyLunarEdge(player, event);
                  }
                  case SOUL_REAVER -> {
                      SoulReaverAbility soulReaver =
                              (SoulReaverAbility) abilityManager.getAbility(CelestialSword.SOUL_REAVER);
                      if (soulReaver != null) {
                          soulReaver.handleAttack(player, victim, isCrit);
                      }
                  }
              }
          }
      }
  }

  /**
   * Handles the poison effect from Venom Edge (passive).
   *
   * @param player The player with the Venom Edge
   * @param victim The entity being attacked
   */
  private void handleVenomEdgeEffect(Player player, LivingEntity victim) {
      // Skip trusted players when applying effects
      if (victim instanceof Player) {
          Player victimPlayer = (Player) victim;
          if (TrustManager.isTrusted(player, victimPlayer)) {
              return;
          }
      }

      // Apply Venom Edge passive poison effect
      VenomEdgeAbility venomEdge = (VenomEdgeAbility) abilityManager.getAbility(CelestialSword.VENOM_EDGE);

      // canApplyPassive decides whether this hit poisons. Poison lasts 100 ticks, which is 5
      // seconds, at amplifier 1, which is Poison II.
      if (venomEdge != null && venomEdge.canApplyPassive(player)) {
          victim.addPotionEffect(new PotionEffect(
                  PotionEffectType.POISON, 100, 1));
          ActionBarManager.sendMessage(player, "§2Venom Edge effect applied!");
      }
  }

  /**
   * Applies Lunar Edge damage boost for Eclipse Blade.
   *
   * @param player The player attacking
   * @param event The damage event to modify
   */
  private void applyLunarEdge(Player player, EntityDamageByEntityEvent event) {
      ConfigManager config = ConfigManager.getInstance();
      // Light levels run from 0 to 15. With the default of 7, the boost applies at light 7 or
      // lower.
      int maxLightLevel = config.getInt("abilities.eclipse-blade.lunar-edge.max-light-level", 7);

      // Light is measured at the attacker's block, not the victim's.
      if (player.getLocation().getBlock().getLightLevel() <= maxLightLevel) {
          double multiplier = config.getDouble("abilities.eclipse-blade.lunar-edge.damage-multiplier", 1.2);
          // For example, 10 damage times 1.2 gives 12.
          event.setDamage(event.getDamage() * multiplier);
      }
  }

  /**
   * Applies Echo Sense glow effect for Warden's Oath.
   *
   * @param warden The warden player.
   */
  private void applyEchoSense(Player warden) {
      ConfigManager config = ConfigManager.getInstance();
      double radius = config.getDouble("abilities.wardens-oath.echo-sense.radius", 16.0D);
      int duration = config.getInt("abilities.wardens-oath.echo-sense.glow-duration-ticks", 30);
      // Comparing squared distances avoids a square root. The default radius of 16 gives 256.
      double radiusSquared = radius * radius;

      for (Player target : plugin.getServer().getOnlinePlayers()) {
          if (target == warden) {
              continue;
          }

          // Players in other worlds are skipped first, because distanceSquared throws when the
          // locations are in different worlds.
          if (target.getWorld() != warden.getWorld()) {
              continue;
          }

          if (target.getLocation().distanceSquared(warden.getLocation()) > radiusSquared) {
              continue;
          }

          if (TrustManager.isTrusted(warden, target)) {
              continue;
          }

          // The glow is reapplied on every run. With defaults, 30 ticks outlasts the 20-tick
          // period, so the glow stays steady while a player is in range and fades within 1.5
          // seconds after they leave.
          target.addPotionEffect(new PotionEffect(PotionEffectType.GLOWING, duration, 0, false, false, false));
      }
  }

  /**
   * Handles swapping to/from celestial swords.
   *
   * @param event The item held event
   */
  @EventHandler
  public void onItemHeld(PlayerItemHeldEvent event) {
      Player player = event.getPlayer();
      // The slots are read directly because the held-item change has not taken effect yet when
      // this event fires.
      ItemStack newItem = player.getInventory().getItem(event.getNewSlot());
      ItemStack oldItem = player.getInventory().getItem(event.getPreviousSlot());

      // Update Eclipse Blade invisibility
      EclipseBlade eclipseBlade = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
      if (eclipseBlade != null) {
          eclipseBlade.updateInvisibility(player, isEclipseBlade(newItem));
      }

      // Handle Windblade speed effect
      if (isWindblade(oldItem) && !isWindblade(newItem)) {
          // Speed is removed only if this listener recorded it, so speed from other sources is
          // kept.
          if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.SPEED) {
              player.removePotionEffect(PotionEffectType.SPEED);
              activeSwordEffects.remove(player.getUniqueId());
          }
      } else if (isWindblade(newItem) && !player.hasPotionEffect(PotionEffectType.SPEED)) {
          player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                  Integer.MAX_VALUE, 1, false, false));
          recordEffect(player, PotionEffectType.SPEED);
      }

      // Handle Phoenix Talon fire resistance
      if (isPhoenixTalon(oldItem) && !isPhoenixTalon(newItem)) {
          // Fire resistance is removed only if this listener recorded it.
          if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.FIRE_RESISTANCE) {
              player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
              activeSwordEffects.remove(player.getUniqueId());
          }
      } else if (isPhoenixTalon(newItem) && !player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
          player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE,
                  Integer.MAX_VALUE, 0, false, false));
          recordEffect(player, PotionEffectType.FIRE_RESISTANCE);
      }
  }

  /**
   * Handles item drop events for sword effects.
   *
   * @param event The item drop event
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerDropItem(PlayerDropItemEvent event) {
      Player player = event.getPlayer();
      Item droppedItem = event.getItemDrop();
      ItemStack itemStack = droppedItem.getItemStack();

      // Update Eclipse Blade invisibility
      if (isEclipseBlade(itemStack)) {
          EclipseBlade eclipseBlade = (EclipseBlade) abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
          if (eclipseBlade != null) {
              // Dropping the blade turns invisibility off at once instead of waiting for the task.
              eclipseBlade.updateInvisibility(player, false);
          }
      }

      // Remove Phoenix Talon fire resistance
      if (isPhoenixTalon(itemStack)) {
          // Like swapping away, this removes only the effect this listener recorded.
          if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.FIRE_RESISTANCE) {
              player.removePotionEffect(PotionEffectType.FIRE_RESISTANCE);
              activeSwordEffects.remove(player.getUniqueId());
          }
      }

      // Remove Windblade speed effect
      if (isWindblade(itemStack)) {
          if (activeSwordEffects.get(player.getUniqueId()) == PotionEffectType.SPEED) {
              player.removePotionEffect(PotionEffectType.SPEED);
              activeSwordEffects.remove(player.getUniqueId());
          }
      }
  }

  /**
   * Checks if an item is an Eclipse Blade.
   *
   * @param item The item to check
   * @return true if the item is an Eclipse Blade
   */
  private boolean isEclipseBlade(ItemStack item) {
      CelestialSword sword = swordTracker.getSwordType(item);
      return sword == CelestialSword.ECLIPSE_BLADE;
  }

  /**
   * Checks if an item is a Windblade.
   *
   * @param item The item to check
   * @return true if the item is a Windblade
   */
  private boolean isWindblade(ItemStack item) {
      CelestialSword sword = swordTracker.getSwordType(item);
      return sword == CelestialSword.WINDBLADE;
  }

  /**
   * Checks if an item is a Phoenix Talon.
   *
   * @param item The item to check
   * @return true if the item is a Phoenix Talon
   */
  private boolean isPhoenixTalon(ItemStack item) {
      CelestialSword sword = swordTracker.getSwordType(item);
      return sword == CelestialSword.PHOENIX_TALON;
  }

  /**
   * Checks if an item is a Warden's Oath.
   *
   * @param item The item to check
   * @return true if the item is a Warden's Oath
   */
  private boolean isWardensOath(ItemStack item) {
      return swordTracker.getSwordType(item) == CelestialSword.WARDENS_OATH;
  }


  /**
   * Handles item pickup events for sword effects, once the pickup is sure to happen.
   *
   * @param event The item pickup event
   */
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onEntityPickupItem(EntityPickupItemEvent event) {
      // Pickups by non-player entities are ignored.
      if (!(event.getEntity() instanceof Player)) return;

      Player player = (Player) event.getEntity();
      Item item = event.getItem();
      ItemStack itemStack = item.getItemStack();

      // Apply Phoenix Talon fire resistance
      if (isPhoenixTalon(itemStack)) {
          // Picking up a sword grants its effect even if it is not held. The next task run removes
          // it unless the sword is in the main hand.
          if (!player.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE)) {
              player.addPotionEffect(new PotionEffect(PotionEffectType.FIRE_RESISTANCE,
                      Integer.MAX_VALUE, 0, false, false));
              recordEffect(player, PotionEffectType.FIRE_RESISTANCE);
          }
      }

      // Apply Windblade speed effect
      if (isWindblade(itemStack)) {
          if (!player.hasPotionEffect(PotionEffectType.SPEED)) {
              player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED,
                      Integer.MAX_VALUE, 1, false, false));
              recordEffect(player, PotionEffectType.SPEED);
          }
      }
  }
}
