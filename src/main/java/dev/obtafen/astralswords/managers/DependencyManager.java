package dev.obtafen.astralswords.managers;

import dev.obtafen.astralswords.AstralSwords;

/**
 * json-simple is the one library loaded at run time that a server may lack: the update check
 * parses Modrinth's answer with it. plugin.yml lists it under libraries, so the server installs
 * it; this only checks that its classes load.
 */
public class DependencyManager {
    private final AstralSwords plugin;

    public DependencyManager(AstralSwords plugin) {
        this.plugin = plugin;
    }

    public void checkAndInstallDependencies() {
        try {
            Class.forName("org.json.simple.JSONValue", false, plugin.getClass().getClassLoader());
            plugin.getLogger().info("Found dependency json-simple");
        } catch (ClassNotFoundException e) {
            plugin.getLogger().warning("Missing dependency json-simple: the update check will not work");
        }
    }
}
