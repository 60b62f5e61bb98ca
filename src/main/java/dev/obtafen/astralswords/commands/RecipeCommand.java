/*
 * Routes the plugin's subcommands from a single CommandExecutor. The first argument, lowercased,
 * picks a branch. That branch checks whether the sender is a player and holds the needed
 * permission. It then either acts here or hands off to static handlers in TrustCommand,
 * TriggerCommand, ReloadCommand and VersionCheckCommand. Give, craft and announcement toggles are
 * parsed in private helpers, which turn hyphenated names back into sword display names and report
 * bad input to the sender. The only state held here is the tracker and ability manager passed at
 * construction; sword, cooldown and announcement settings live in the managers and models it
 * calls.
 */
package dev.obtafen.astralswords.commands;

import dev.obtafen.astralswords.gui.CraftableGUI;
import dev.obtafen.astralswords.gui.SwordGUI;
import dev.obtafen.astralswords.managers.AbilityManager;
import dev.obtafen.astralswords.managers.AnnouncementManager;
import dev.obtafen.astralswords.managers.CooldownManager;
import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;
import dev.obtafen.astralswords.utils.CommandUtils;
import dev.obtafen.astralswords.utils.GUIUtils;
import dev.obtafen.astralswords.utils.GiveCommandUtils;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RecipeCommand implements CommandExecutor {
    /**
     * Only read when opening the craftable GUI, which receives it as an argument.
     */
    private final SwordTracker swordTracker;
    /**
     * Used to fire the held sword's ability and to clear a player's cooldowns.
     */
    private final AbilityManager abilityManager;

    public RecipeCommand(SwordTracker swordTracker, AbilityManager abilityManager) {
        this.swordTracker = swordTracker;
        this.abilityManager = abilityManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // A bare command with no arguments shows the same help as the help subcommand.
        if (args.length == 0) {
            CommandUtils.sendHelpMessage(sender);
            return true;
        }

        // Only the subcommand word is matched case-insensitively; later arguments keep their case
        // until each handler normalises them. Every branch handled in this class returns true, so
        // Bukkit never falls back to the command's usage text; delegated handlers choose their own
        // return value.
        switch (args[0].toLowerCase()) {
            case "recipes":
                // GUI subcommands need a player to open an inventory for, so console senders get
                // an error instead.
                if (sender instanceof Player) {
                    SwordGUI.openMainGUI((Player) sender);
                    return true;
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;

            case "craftable":
                if (sender instanceof Player) {
                    return handleCraftableCommand((Player) sender);
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;

            case "help":
                CommandUtils.sendHelpMessage(sender);
                return true;

            case "creator":
                CommandUtils.sendCreatorMessage(sender);
                return true;

            // Trust, untrust and trigger receive the full argument array, with no permission check
            // at this level.
            case "trust":
                return TrustCommand.handleTrust(sender, args);

            case "untrust":
                return TrustCommand.handleUntrust(sender, args);

            case "trigger":
                return TriggerCommand.handleTrigger(sender, args);

            case "ability":
                if (sender instanceof Player) {
                    return handleAbilityCommand((Player) sender);
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;

            case "cooldown":
            case "cooldowns":
                if (sender instanceof Player) {
                    if (!sender.hasPermission("astral.cooldowns")) {
                        sender.sendMessage("§cYou don't have permission to use this command!");
                        return true;
                    }
                    // When CooldownManager.toggleCooldown returns false for this player, the
                    // ability manager's cooldowns for that player are also cleared; a true result
                    // leaves them as they are.
                    if (!CooldownManager.toggleCooldown((Player) sender)) {
                        abilityManager.clearCooldowns((Player) sender);
                    }
                    return true;
                }
                sender.sendMessage("§cThis command can only be used by players!");
                return true;

            // The reload permission is checked inside ReloadCommand, not here as it is for give or
            // craft.
            case "reload":
                return ReloadCommand.handleReload(sender);

            case "give":
                // Give does not require a Player sender, because targets are resolved by name, so
                // it can be run from the console.
                if (!sender.hasPermission("astral.give")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                // Both a target and a sword argument are required before either give path runs.
                if (args.length < 3) {
                    sender.sendMessage("§cUsage: /aswords give <player> <sword-name>");
                    return true;
                }

                // Handle materials command
                if (args.length >= 4 && args[3].equalsIgnoreCase("materials")) {
                    // A fourth argument of materials, in any case, switches to giving the sword's
                    // materials rather than the sword itself.
                    return handleGiveMaterialsCommand(sender, args);
                }

                return handleGiveCommand(sender, args);

            case "craft":
                if (!sender.hasPermission("astral.togglecraft")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                return handleCraftCommand(sender, args);

            case "swordannouncements":
                if (!sender.hasPermission("astral.admin")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                return handleSwordAnnouncementsCommand(sender, args);

            case "announceplayername":
                if (!sender.hasPermission("astral.admin")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                return handleAnnouncePlayerNameCommand(sender, args);

            case "update":
                // VersionCheckCommand also checks astral.admin, so an on-demand check needs both
                // astral.update and astral.admin.
                if (!sender.hasPermission("astral.update")) {
                    sender.sendMessage("§cYou don't have permission to use this command!");
                    return true;
                }
                return VersionCheckCommand.handleVersionCheck(sender, args);

            default:
                // Any word not matched above gets a pointer to help rather than usage text.
                sender.sendMessage("§cUnknown subcommand. Use /aswords help for available commands.");
                return true;
        }
    }

    /**
     * Covers four combinations. args[1] is a player name or * for every online player. args[2] is
     * a sword name, or all or * for every sword. For example, give * all calls giveAllSwords once
     * per online player. give somePlayer Foo-Bar instead looks up the sword Foo Bar and gives it
     * to that one player.
     */
    private boolean handleGiveCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /aswords give <player> <sword-name>");
            return true;
        }

        // The all-swords check runs before any name lookup, so all and * are never treated as
        // sword names here.
        if (args[2].equalsIgnoreCase("all") || args[2].equals("*")) {
            if (args[1].equals("*")) {
                // With * as the target the loop runs once per online player; with nobody online
                // nothing is given and no message is sent.
                Bukkit.getOnlinePlayers().forEach(player ->
                        GiveCommandUtils.giveAllSwords(sender, player)
                );
            } else {
                // Bukkit.getPlayer only finds online players, so an offline name ends here with an
                // error.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sender.sendMessage("§cPlayer not found!");
                    return true;
                }
                GiveCommandUtils.giveAllSwords(sender, target);
            }
            return true;
        }

        if (args[1].equals("*")) {
            // Hyphens stand in for spaces because command arguments are split on spaces, so
            // Foo-Bar is looked up as Foo Bar.
            String swordName = args[2].replace("-", " ");
            CelestialSword sword = CelestialSword.getByName(swordName);
            // Unlike the single-player path, this everyone-target path does not list the valid
            // names.
            if (sword == null) {
                sender.sendMessage("§cInvalid sword name!");
                return true;
            }

            Bukkit.getOnlinePlayers().forEach(player ->
                    GiveCommandUtils.giveSword(sender, player, sword)
            );
            return true;
        }

        // The target is resolved before the sword, so an unknown player is reported even when the
        // sword name is also wrong.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return true;
        }

        String swordName = args[2].replace("-", " ");
        CelestialSword sword = CelestialSword.getByName(swordName);
        if (sword == null) {
            sender.sendMessage("§cInvalid sword name! Available swords:");
            // Names are printed with spaces turned back into hyphens, the form this command parses
            // and the tab completer suggests.
            for (CelestialSword s : CelestialSword.values()) {
                sender.sendMessage("§7- §f" + s.getDisplayName().replace(" ", "-"));
            }
            return true;
        }

        GiveCommandUtils.giveSword(sender, target, sword);
        return true;
    }

    /**
     * Mirrors the single-sword branches of handleGiveCommand but calls giveMaterials. There is no
     * all-swords form, so all or * in args[2] goes through the name lookup like any other word.
     */
    private boolean handleGiveMaterialsCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /aswords give <player> <sword-name> materials");
            return true;
        }

        if (args[1].equals("*")) {
            String swordName = args[2].replace("-", " ");
            CelestialSword sword = CelestialSword.getByName(swordName);
            if (sword == null) {
                sender.sendMessage("§cInvalid sword name!");
                return true;
            }

            Bukkit.getOnlinePlayers().forEach(player ->
                    GiveCommandUtils.giveMaterials(sender, player, sword)
            );
            return true;
        }

        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            sender.sendMessage("§cPlayer not found!");
            return true;
        }

        String swordName = args[2].replace("-", " ");
        CelestialSword sword = CelestialSword.getByName(swordName);
        if (sword == null) {
            sender.sendMessage("§cInvalid sword name! Available swords:");
            for (CelestialSword s : CelestialSword.values()) {
                sender.sendMessage("§7- §f" + s.getDisplayName().replace(" ", "-"));
            }
            return true;
        }

        GiveCommandUtils.giveMaterials(sender, target, sword);
        return true;
    }

    /**
     * Opens the craftable GUI with the shared tracker and always reports success.
     */
    private boolean handleCraftableCommand(Player player) {
        CraftableGUI.openCraftableGUI(player, swordTracker);
        return true;
    }

    /**
     * Only the main-hand item is inspected, so a sword held in the off hand is not seen.
     */
    private boolean handleAbilityCommand(Player player) {
        ItemStack item = player.getInventory().getItemInMainHand();
        // A null result means the item was not recognised as an Astral Sword, and the check below
        // stops there.
        CelestialSword sword = GUIUtils.getSwordFromItem(item);

        if (sword == null) {
            player.sendMessage("§cYou must be holding an Astral Sword to use this command!");
            return true;
        }

        abilityManager.activateAbility(player, sword);
        return true;
    }

    /**
     * Expects craft <sword-name> <on/off>; unlike give, the sword name is args[1] and the toggle
     * is args[2].
     */
    private boolean handleCraftCommand(CommandSender sender, String[] args) {
        if (args.length < 3) {
            sender.sendMessage("§cUsage: /aswords craft <sword-name> <on/off>");
            return true;
        }

        String swordName = args[1].replace("-", " ");
        CelestialSword sword = CelestialSword.getByName(swordName);
        if (sword == null) {
            sender.sendMessage("§cInvalid sword name! Available swords:");
            for (CelestialSword s : CelestialSword.values()) {
                sender.sendMessage("§7- §f" + s.getDisplayName().replace(" ", "-"));
            }
            return true;
        }

        // The toggle is lowercased, so ON or Off are accepted; anything else is rejected before
        // any state changes.
        String toggle = args[2].toLowerCase();
        if (!toggle.equals("on") && !toggle.equals("off")) {
            sender.sendMessage("§cInvalid toggle option. Use 'on' or 'off'.");
            return true;
        }

        boolean enabled = toggle.equals("on");
        // The flag is set on the sword object returned by getByName and is not written to any
        // config here.
        sword.setCraftingEnabled(enabled);

        // The change is broadcast to the whole server in green or red with the sender's name,
        // rather than only told to the sender.
        Component message = enabled ?
                Component.text(sword.getDisplayName() + " crafting has been enabled by " + sender.getName())
                        .color(NamedTextColor.GREEN) :
                Component.text(sword.getDisplayName() + " crafting has been disabled by " + sender.getName())
                        .color(NamedTextColor.RED);

        Bukkit.broadcast(message);
        return true;
    }

    /**
     * Unlike craft, the result of this toggle is reported only to the sender.
     */
    private boolean handleSwordAnnouncementsCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /aswords SwordAnnouncements <on/off>");
            return true;
        }

        // Accepts on or off in any case; other words leave the announcement setting untouched.
        String toggle = args[1].toLowerCase();
        if (!toggle.equals("on") && !toggle.equals("off")) {
            sender.sendMessage("§cInvalid toggle option. Use 'on' or 'off'.");
            return true;
        }

        boolean enabled = toggle.equals("on");
        AnnouncementManager.setSwordAnnouncementsEnabled(enabled);

        sender.sendMessage(enabled ?
                "§aSword crafting announcements have been §2enabled§a." :
                "§cSword crafting announcements have been §4disabled§c.");

        return true;
    }

    /**
     * Takes true or false rather than on or off, case-insensitively, and reports the result only
     * to the sender.
     */
    private boolean handleAnnouncePlayerNameCommand(CommandSender sender, String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /aswords AnnouncePlayerName <true/false>");
            return true;
        }

        String toggle = args[1].toLowerCase();
        if (!toggle.equals("true") && !toggle.equals("false")) {
            sender.sendMessage("§cInvalid toggle option. Use 'true' or 'false'.");
            return true;
        }

        boolean enabled = toggle.equals("true");
        AnnouncementManager.setAnnouncePlayerNames(enabled);

        sender.sendMessage(enabled ?
                "§aPlayer names will now be §2shown§a in sword announcements." :
                "§cPlayer names will now be §4hidden§c in sword announcements.");

        return true;
    }
}
