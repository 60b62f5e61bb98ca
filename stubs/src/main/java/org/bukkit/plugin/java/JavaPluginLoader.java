// Stand-in for the Paper server API: makes a plug-in from a jar or folder holding plugin.yml.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public class JavaPluginLoader {
    private final Server server;

    public JavaPluginLoader(Server server) {
        this.server = server;
    }

    /**
     * Reads plugin.yml (main, name, version, commands with aliases and usage,
     * permissions with description and default), makes the main class and declares the rest.
     */
    public Plugin loadPlugin(File file) {
        try {
            // Parent first: the server's own classes and libraries (json-simple) come from the server.
            URLClassLoader classLoader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
            URL descriptor = classLoader.findResource("plugin.yml");
            if (descriptor == null) {
                throw new IOException("no plugin.yml");
            }
            Map<String, Object> yml;
            try (InputStream in = descriptor.openStream()) {
                yml = new Yaml().load(in);
            }
            PluginMeta meta = new PluginMeta((String) yml.get("name"), String.valueOf(yml.get("version")));
            JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main"), true, classLoader)
                    .getDeclaredConstructor().newInstance();
            plugin.init(server, meta, file, new File(new File(server.getWorldContainer(), "plugins"), meta.getName()), classLoader);

            section(yml, "commands").forEach((name, value) -> {
                Map<String, Object> entry = section(value);
                PluginCommand command = new PluginCommand(name, plugin);
                Object aliases = entry.get("aliases");
                List<?> list = aliases instanceof List ? (List<?>) aliases : aliases == null ? List.of() : List.of(aliases);
                command.setAliases(list.stream().map(a -> a.toString().toLowerCase()).collect(Collectors.toList()));
                command.setUsage(String.valueOf(entry.getOrDefault("usage", "/" + name)));
                plugin.commands.put(name.toLowerCase(), command);
            });
            section(yml, "permissions").forEach((name, value) -> {
                Map<String, Object> entry = section(value);
                PermissionDefault def = PermissionDefault.getByName(String.valueOf(entry.getOrDefault("default", "op")));
                server.getPluginManager().addPermission(new Permission(name,
                        String.valueOf(entry.getOrDefault("description", "")), def == null ? PermissionDefault.OP : def));
            });
            return plugin;
        } catch (IOException | ReflectiveOperationException | RuntimeException e) {
            // Every failure ends as IllegalArgumentException here, where Bukkit's loader throws
            // InvalidPluginException.
            throw new IllegalArgumentException("Could not load '" + file + "': " + e, e);
        }
    }

    public void enablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        if (javaPlugin.isEnabled()) {
            return;
        }
        javaPlugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        javaPlugin.setEnabled(true);
        try {
            javaPlugin.onEnable();
        } catch (Throwable t) {
            System.out.println("[Server] Error occurred while enabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
            server.getPluginManager().disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        JavaPlugin javaPlugin = (JavaPlugin) plugin;
        // Unlike Bukkit, there is no isEnabled check, so an already disabled plug-in runs
        // onDisable again. The flag is cleared only after onDisable, so isEnabled() is still true
        // inside it, where Bukkit clears it first. No PluginDisableEvent is fired.
        javaPlugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getPluginMeta().getVersion());
        try {
            javaPlugin.onDisable();
        } catch (Throwable t) {
            System.out.println("[Server] Error occurred while disabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
        }
        javaPlugin.setEnabled(false);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> section(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : Map.of();
    }

    private static Map<String, Object> section(Map<String, Object> yml, String key) {
        return section(yml.get(key));
    }
}
