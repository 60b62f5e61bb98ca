// Stand-in for the Paper server API: a YAML configuration, read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {

    /** A missing or unreadable file gives an empty configuration (an unreadable one is reported). */
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try {
                config.load(file);
            } catch (IOException e) {
                // Bukkit logs this failure through the server logger at severe level; this stub
                // prints it to standard output.
                System.out.println("[Server] Cannot load " + file + ": " + e.getMessage());
            }
        }
        return config;
    }

    @Override
    public void loadFromString(String contents) throws IOException {
        Object root;
        try {
            // Comments in the file are dropped here, while Bukkit's loader keeps them for the next
            // save.
            root = new Yaml().load(contents);
        } catch (YAMLException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (root != null && !(root instanceof Map)) {
            throw new IOException("Top level is not a map.");
        }
        map.clear();
        if (root != null) {
            ((Map<?, ?>) root).forEach((key, value) -> set(String.valueOf(key), value));
        }
    }

    @Override
    public String saveToString() {
        if (map.isEmpty()) {
            return "";
        }
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        options.setIndent(2);
        return new Yaml(options).dump(toMap(this));
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            out.put(key, value instanceof ConfigurationSection ? toMap((ConfigurationSection) value) : value);
        }
        return out;
    }
}
