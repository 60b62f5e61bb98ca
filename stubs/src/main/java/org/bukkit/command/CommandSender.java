// Stand-in for the Paper server API: whoever sends a command (a player or the console).
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.permissions.Permission;
import org.bukkit.permissions.ServerOperator;

public interface CommandSender extends ServerOperator {
    void sendMessage(String message);

    void sendMessage(Component message);

    String getName();

    boolean hasPermission(String name);

    boolean hasPermission(Permission permission);
}
