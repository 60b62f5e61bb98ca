// Stand-in for the Paper server API: the server console as a command sender.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> messages = new ArrayList<>();

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        for (String line : message.split("\n", -1)) {
            System.out.println("[Server] " + line);
        }
    }

    @Override
    public void sendMessage(Component message) {
        sendMessage(LegacyComponentSerializer.legacySection().serialize(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean isOp() {
        return true;
    }

    /** The console holds every permission except one declared with the default false. */
    @Override
    public boolean hasPermission(String name) {
        Permission declared = Bukkit.getPluginManager().getPermission(name);
        return declared == null || hasPermission(declared);
    }

    @Override
    public boolean hasPermission(Permission permission) {
        return permission.getDefault() != PermissionDefault.FALSE;
    }

    /** Non-API: every line the console received, in order. */
    public List<String> getMessages() {
        return messages;
    }
}
