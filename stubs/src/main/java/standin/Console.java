// Stand-in server host: the console, one verb a line (game and inventory verbs are passed on).
package standin;

import java.util.Arrays;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Console {
    private final Server server;

    public Console(Server server) {
        this.server = server;
    }

    /** Runs one console line. */
    public void run(String line) {
        String text = line.strip();
        if (text.isEmpty()) {
            return;
        }
        String[] words = text.split("\\s+");
        String verb = words[0].toLowerCase();
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        // The rest of the line after the verb (and after the sender), with its spacing kept.
        String[] rest = line.stripLeading().split(" +", 3);
        switch (verb) {
            case "help":
                System.out.println("help | wait <ticks> | console <command line> | cmd <player> <command line>");
                System.out.println("tab <player|console> <command line> | perm <player> <node> true|false | unperm <player> <node> | stop");
                GameConsole.handle(server, verb, args);
                InventoryConsole.handle(server, verb, args);
                break;
            case "wait":
                for (int i = Integer.parseInt(args[0]); i > 0; i--) {
                    server.tick();
                }
                break;
            case "console":
                if (!server.dispatchCommand(server.getConsoleSender(), text.substring(verb.length()).strip())) {
                    server.getConsoleSender().sendMessage(Server.UNKNOWN_COMMAND);
                }
                break;
            case "cmd":
                Player player = player(args[0]);
                if (player != null) {
                    server.dispatchPlayerCommand(player, rest.length > 2 ? rest[2] : "");
                }
                break;
            case "tab":
                CommandSender sender = args[0].equalsIgnoreCase("console") ? server.getConsoleSender() : player(args[0]);
                if (sender != null) {
                    String completions = String.join(" ", server.tabComplete(sender, rest.length > 2 ? rest[2] : ""));
                    System.out.println("[" + sender.getName() + " tab] " + completions);
                }
                break;
            case "perm":
                Player grantee = player(args[0]);
                if (grantee != null) {
                    grantee.setPermission(args[1], Boolean.parseBoolean(args[2]));
                }
                break;
            case "unperm":
                Player holder = player(args[0]);
                if (holder != null) {
                    holder.unsetPermission(args[1]);
                }
                break;
            case "stop":
                server.shutdown();
                break;
            default:
                if (!GameConsole.handle(server, verb, args) && !InventoryConsole.handle(server, verb, args)) {
                    System.out.println("Unknown verb, type help");
                }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            System.out.println("No player online named " + name);
        }
        return player;
    }
}
