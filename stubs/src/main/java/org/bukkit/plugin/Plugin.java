// Stand-in for the Paper server API: a loaded plug-in, as other code sees it.
package org.bukkit.plugin;

import io.papermc.paper.plugin.configuration.PluginMeta;

import java.io.File;
import java.io.InputStream;
import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    InputStream getResource(String filename);

    Server getServer();

    PluginMeta getPluginMeta();

    String getName();

    boolean isEnabled();
}
