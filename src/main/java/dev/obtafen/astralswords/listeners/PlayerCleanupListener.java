package dev.obtafen.astralswords.listeners;

import dev.obtafen.astralswords.abilities.EclipseBlade;
import dev.obtafen.astralswords.managers.AbilityManager;
import dev.obtafen.astralswords.models.CelestialSword;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Listener for managing player state during join and quit events.
 */
public class PlayerCleanupListener implements Listener {
  private final AbilityManager abilityManager;

  /**
   * Creates a new player cleanup listener.
   *
   * @param abilityManager The ability manager
   */
public PlayerCleanupListener(AbilityManager abilityManager) {
  this.abilityManager = abilityManager;
}

@EventHandler
public void onPlayerJoin(PlayerJoinEvent event) {

  // Apply Eclipse Blade invisibility rules
  EclipseBlade eclipseBlade = (EclipseBlade)abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
  // When no Eclipse Blade ability is returned, joining does nothing here.
  if (eclipseBlade != null) {
    // Players who are already invisible are hidden from the newcomer, so the new player's view
    // matches what online players already see.
    eclipseBlade.hideInvisiblePlayersFrom(event.getPlayer());
  }
}

@EventHandler
public void onPlayerQuit(PlayerQuitEvent event) {
  Player player = event.getPlayer();

  // Clean up Eclipse Blade invisibility state
  EclipseBlade eclipseBlade = (EclipseBlade)abilityManager.getAbility(CelestialSword.ECLIPSE_BLADE);
  if (eclipseBlade != null) {
    // Quitting goes through the same cleanup as death, so no invisibility state for this player is
    // kept once they are offline.
    eclipseBlade.onPlayerQuitOrDeath(player);
  }
}
}
