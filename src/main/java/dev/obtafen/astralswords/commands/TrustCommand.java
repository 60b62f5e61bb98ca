package dev.obtafen.astralswords.commands;

import dev.obtafen.astralswords.managers.TrustManager;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TrustCommand {

    /**
     * args[1] names an online player, whom the sender's abilities and hits then spare.
     */
    public static boolean handleTrust(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args, "trust");
        if (target != null) {
            TrustManager.trustPlayer((Player) sender, target);
            sender.sendMessage("§aYou now trust " + target.getName() + "§a.");
        }
        return true;
    }

    public static boolean handleUntrust(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args, "untrust");
        if (target != null) {
            TrustManager.untrustPlayer((Player) sender, target);
            sender.sendMessage("§cYou no longer trust " + target.getName() + "§c.");
        }
        return true;
    }

    /**
     * Returns null after telling the sender why: not a player, no name given, or nobody online by
     * that name.
     */
    private static Player getTarget(CommandSender sender, String[] args, String subcommand) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players!");
            return null;
        }
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /aswords " + subcommand + " <player>");
            return null;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
        }
        return target;
    }
}
