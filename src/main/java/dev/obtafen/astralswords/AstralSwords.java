/*
 * Bootstraps the plugin: onEnable builds the dependency and config managers, starts a background
 * version check, creates the sword tracker and ability manager, hands shared instances to classes
 * through static setters, and only then wires up the command and event listeners. Listeners and
 * the command receive the tracker and ability manager through their constructors, so those two
 * must exist before registerCommands and registerListeners run. onDisable undoes the long-lived
 * state in reverse: it stops the sword effect task, cleans up the tracker and clears the static
 * set of players listening for triggers.
 */
package dev.obtafen.astralswords;

import dev.obtafen.astralswords.commands.RecipeCommand;
import dev.obtafen.astralswords.commands.ReloadCommand;
import dev.obtafen.astralswords.commands.TabCompleter;
import dev.obtafen.astralswords.commands.VersionCheckCommand;
import dev.obtafen.astralswords.listeners.AbilityListener;
import dev.obtafen.astralswords.listeners.CraftingListener;
import dev.obtafen.astralswords.listeners.FallDamageListener;
import dev.obtafen.astralswords.listeners.GUIListener;
import dev.obtafen.astralswords.listeners.InventoryMoveListener;
import dev.obtafen.astralswords.listeners.MaceEffectListener;
import dev.obtafen.astralswords.listeners.PlayerCleanupListener;
import dev.obtafen.astralswords.listeners.SwordEffectsListener;
import dev.obtafen.astralswords.listeners.SwordLifecycleListener;
import dev.obtafen.astralswords.listeners.SwordSelectionListener;
import dev.obtafen.astralswords.listeners.SwordVaultListener;
import dev.obtafen.astralswords.listeners.TriggerListener;
import dev.obtafen.astralswords.managers.AbilityManager;
import dev.obtafen.astralswords.managers.ConfigManager;
import dev.obtafen.astralswords.managers.DependencyManager;
import dev.obtafen.astralswords.managers.TriggerManager;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.models.SwordEnchantments;
import dev.obtafen.astralswords.tracking.SwordTracker;
import dev.obtafen.astralswords.utils.GUIUtils;
import dev.obtafen.astralswords.utils.SwordIdentifier;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public class AstralSwords extends JavaPlugin {
    private AbilityManager abilityManager;
    private SwordTracker swordTracker;
    private ConfigManager configManager;
    private DependencyManager dependencyManager;
    /**
     * Kept as a field, unlike the other listeners, so onDisable can reach it and stop its
     * repeating effect task.
     */
    private SwordEffectsListener swordEffectsListener;

    @Override
    public void onEnable() {
        // Dependencies are checked before any other setup, so everything built afterwards runs
        // with them already in place.
        dependencyManager = new DependencyManager(this);
        setupDependencies();

        // setPlugin must come before the background check so the check has a plugin to report
        // through.
        VersionCheckCommand.setPlugin(this);
        VersionCheckCommand.checkForNewVersionInBackground();

        // Initialize ConfigManager
        configManager = new ConfigManager(this);

        // Set ConfigManager for CelestialSword and SwordEnchantments
        CelestialSword.setConfigManager(configManager);
        // These static setters run before any listener is registered, so no event can be handled
        // before the shared ConfigManager is in place.
        SwordEnchantments.setConfigManager(configManager);

        swordTracker = new SwordTracker(this);
        abilityManager = new AbilityManager(this);

        // Same pattern for the tracker: these utility classes hold it statically and receive it
        // before any listener or command can call them.
        GUIUtils.setSwordTracker(swordTracker);
        SwordIdentifier.setSwordTracker(swordTracker);

        registerCommands();
        registerListeners();

        getLogger().info("AstralSwords plugin has been enabled!");
    }

    private void registerCommands() {
        // ReloadCommand receives its ConfigManager statically rather than through a constructor.
        ReloadCommand.setConfigManager(configManager);

        RecipeCommand recipeCommand = new RecipeCommand(swordTracker, abilityManager);
        // The command name must be declared in the plugin descriptor; otherwise getCommand returns
        // null and enabling stops with an exception here.
        getCommand("aswords").setExecutor(recipeCommand);
        getCommand("aswords").setTabCompleter(new TabCompleter());
    }

    private void registerListeners() {
        getServer().getPluginManager().registerEvents(new GUIListener(swordTracker), this);
        swordEffectsListener = new SwordEffectsListener(this, abilityManager, swordTracker);
        getServer().getPluginManager().registerEvents(swordEffectsListener, this);
        // The ability manager registers its own listeners against this plugin instead of having
        // them created here.
        abilityManager.registerListeners(this);
        getServer().getPluginManager().registerEvents(new CraftingListener(swordTracker, this), this);
        getServer().getPluginManager().registerEvents(new AbilityListener(abilityManager, swordTracker), this);
        getServer().getPluginManager().registerEvents(new FallDamageListener(), this);
        getServer().getPluginManager().registerEvents(new SwordLifecycleListener(swordTracker, this), this);
        getServer().getPluginManager().registerEvents(new InventoryMoveListener(), this);
        getServer().getPluginManager().registerEvents(new SwordVaultListener(), this);
        getServer().getPluginManager().registerEvents(new MaceEffectListener(), this);
        getServer().getPluginManager().registerEvents(new TriggerListener(), this);
        getServer().getPluginManager().registerEvents(new SwordSelectionListener(swordTracker), this);
        getServer().getPluginManager().registerEvents(new PlayerCleanupListener(abilityManager), this);
    }

    /**
     * Sets up dependencies required by the plugin
     */
    private void setupDependencies() {
        // Check and install dependencies if needed
        dependencyManager.checkAndInstallDependencies();
    }

    /**
     * Gets the plugin's jar file
     *
     * @return The plugin's jar file
     */
    public File getPluginFile() {
        // getFile is protected in JavaPlugin; this makes the jar location reachable from other
        // classes.
        return getFile();
    }

    @Override
    public void onDisable() {
        // If onEnable stopped before these fields were assigned they are still null, so each
        // cleanup step is guarded.
        if (swordEffectsListener != null) {
            swordEffectsListener.stopSwordEffectTask();
        }

        if (swordTracker != null) {
            swordTracker.cleanup();
        }

        // Static trigger state outlives this instance, so it is cleared here to keep a reload from
        // starting with stale listening players.
        TriggerManager.clearListeningPlayers();

        getLogger().info("AstralSwords plugin has been disabled!");
    }
}
