// Stand-in for the Paper server API: a command with its aliases and usage.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

/**
 * Declares no abstract execute method here, unlike Bukkit's Command, which does.
 */
public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    private String usage;

    protected Command(String name) {
        this.name = name;
        this.usage = "/" + name;
    }

    public String getName() {
        return name;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public String getUsage() {
        return usage;
    }

    public Command setUsage(String usage) {
        this.usage = usage;
        return this;
    }
}
