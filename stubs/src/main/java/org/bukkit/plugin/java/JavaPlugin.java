// Stand-in for the Paper server API: the base class of a plug-in's main class.
package org.bukkit.plugin.java;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginMeta meta;
    private File file;
    private File dataFolder;
    private URLClassLoader classLoader;
    private Logger logger;
    private boolean enabled;
    final Map<String, PluginCommand> commands = new HashMap<>();

    void init(Server server, PluginMeta meta, File file, File dataFolder, URLClassLoader classLoader) {
        this.server = server;
        this.meta = meta;
        this.file = file;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                System.out.println("[" + meta.getName() + "] " + record.getMessage()
                        + (record.getThrown() == null ? "" : ": " + record.getThrown()));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    /**
     * Only the flag changes here; Bukkit's setEnabled also calls onEnable or onDisable on a
     * change, which this stub's loader does instead.
     */
    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public File getDataFolder() {
        return dataFolder;
    }

    protected File getFile() {
        return file;
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public PluginMeta getPluginMeta() {
        return meta;
    }

    @Override
    public String getName() {
        return meta.getName();
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    /** A file from the plug-in's own jar or folder, or null. */
    @Override
    public InputStream getResource(String filename) {
        URL url = classLoader.findResource(filename);
        if (url == null) {
            return null;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            return connection.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /** This plug-in's command by name or alias, or null. */
    public PluginCommand getCommand(String name) {
        // Only the label and aliases are matched; Bukkit also tries the form name:label through
        // the server.
        String label = name.toLowerCase();
        PluginCommand command = commands.get(label);
        if (command == null) {
            command = commands.values().stream().filter(c -> c.getAliases().contains(label)).findFirst().orElse(null);
        }
        return command;
    }
}
