// Stand-in for the Paper server API: the server, with its players, plug-ins, commands and ticks.
package org.bukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    public static final String UNKNOWN_COMMAND = "Unknown command. Type \"/help\" for help.";

    private final File folder;
    private final PluginManager pluginManager = new PluginManager(this);
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final List<Player> players = new ArrayList<>();
    private final List<World> worlds = List.of(new World("world"));
    private boolean stopping;

    /** Non-API: a server whose plug-ins keep their data under folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
    }

    public File getWorldContainer() {
        return folder;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public List<World> getWorlds() {
        return worlds;
    }

    public World getWorld(String name) {
        return worlds.stream().filter(w -> w.getName().equals(name)).findFirst().orElse(null);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(players);
    }

    /** The online player with exactly this name, ignoring case. */
    public Player getPlayer(String name) {
        return players.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID id) {
        return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** The entity with this id in a loaded chunk of any world, or null. */
    public Entity getEntity(UUID id) {
        return worlds.stream().flatMap(w -> w.getEntities().stream()).filter(e -> e.getUniqueId().equals(id))
                .findFirst().orElse(null);
    }

    /** Sends the message to every online player and the console; returns how many got it. */
    public int broadcast(Component message) {
        getOnlinePlayers().forEach(p -> p.sendMessage(message));
        console.sendMessage(message);
        return players.size() + 1;
    }

    /** Non-API: a player comes online (no event; the caller fires PlayerJoinEvent). */
    public void addPlayer(Player player) {
        players.add(player);
    }

    /** Non-API: a player goes offline (no event; the caller fires PlayerQuitEvent). */
    public void removePlayer(Player player) {
        players.remove(player);
    }

    /** Non-API: runs one tick of the scheduler. */
    public void tick() {
        scheduler.tick();
        worlds.forEach(World::tick);
    }

    public boolean isStopping() {
        return stopping;
    }

    /** The plug-in command with this name or alias, or null. */
    public PluginCommand getPluginCommand(String label) {
        return Arrays.stream(pluginManager.getPlugins()).filter(p -> p instanceof JavaPlugin)
                .map(p -> ((JavaPlugin) p).getCommand(label)).filter(c -> c != null).findFirst().orElse(null);
    }

    /** Runs a command line (a leading '/' is optional); false when no plug-in declares its label. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.replaceFirst("^/", "").split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = getPluginCommand(label);
        if (command == null) {
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            System.out.println("[Server] Unhandled exception executing command '" + commandLine + "' in plugin "
                    + command.getPlugin().getName() + ": " + t);
            t.printStackTrace();
            sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /**
     * Non-API: the player types "/" + line. PlayerCommandPreprocessEvent comes first (cancelled:
     * nothing more); then the command, or the unknown-command line.
     */
    public void dispatchPlayerCommand(Player player, String line) {
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, "/" + line);
        pluginManager.callEvent(event);
        if (!event.isCancelled() && !dispatchCommand(player, event.getMessage())) {
            player.sendMessage(UNKNOWN_COMMAND);
        }
    }

    /** Non-API: the completions for a command line (a leading '/' is optional) through its command. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.replaceFirst("^/", "").split(" ", -1);
        PluginCommand command = parts.length < 2 ? null : getPluginCommand(parts[0].toLowerCase());
        return command == null ? List.of()
                : command.tabComplete(sender, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
    }

    /** Non-API: loads every jar in the folder, reporting the ones that fail. */
    public void loadPlugins(File pluginsDir) {
        File[] jars = pluginsDir.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars == null) {
            return;
        }
        Arrays.sort(jars);
        for (File jar : jars) {
            try {
                loadPlugin(jar);
            } catch (IllegalArgumentException e) {
                System.out.println("[Server] " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /** Non-API: loads one jar, or a folder such as target/classes, holding plugin.yml. */
    public Plugin loadPlugin(File jarOrDir) {
        return pluginManager.loadPlugin(jarOrDir);
    }

    /** Non-API: onEnable of each loaded plug-in, in load order. */
    public void enablePlugins() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            pluginManager.enablePlugin(plugin);
        }
    }

    /** Non-API: onDisable of each plug-in, and no more ticks run. Calling it again does nothing. */
    public void shutdown() {
        stopping = true;
        pluginManager.disablePlugins();
    }
}
