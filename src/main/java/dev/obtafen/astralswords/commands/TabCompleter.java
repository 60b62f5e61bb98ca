/*
 * Suggests completions for the same subcommands RecipeCommand accepts. Suggestions depend on how
 * many arguments have been typed and are gated by the same permission nodes, so players are not
 * offered commands they cannot run. Candidates are collected into one list, then filtered to those
 * starting with the last typed argument, ignoring case. Sword names are offered in hyphenated
 * form, matching how the give and craft handlers parse them.
 */
package dev.obtafen.astralswords.commands;

import dev.obtafen.astralswords.models.CelestialSword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TabCompleter implements org.bukkit.command.TabCompleter {

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();

        // Player-only subcommands are offered to every sender, including console; the gated ones
        // appear only when the sender holds the node RecipeCommand checks for them.
        if (args.length == 1) {
            // Main subcommands
            completions.add("recipes");
            completions.add("craftable");
            completions.add("help");
            completions.add("creator");
            completions.add("trust");
            completions.add("untrust");
            completions.add("trigger");
            completions.add("ability");

            // Only the cooldown spelling is suggested, although cooldowns also works when typed.
            if (sender.hasPermission("astral.cooldowns")) {
                completions.add("cooldown");
            }
            if (sender.hasPermission("astral.reload")) {
                completions.add("reload");
            }
            if (sender.hasPermission("astral.give")) {
                completions.add("give");
            }
            if (sender.hasPermission("astral.togglecraft")) {
                completions.add("craft");
            }
            if (sender.hasPermission("astral.admin")) {
                completions.add("swordannouncements");
                completions.add("announceplayername");
            }
            if (sender.hasPermission("astral.update")) {
                completions.add("update");
            }
        } else if (args.length == 2) {
            switch (args[0].toLowerCase()) {
                case "give":
                    if (sender.hasPermission("astral.give")) {
                        completions.add("*");
                        completions.addAll(Bukkit.getOnlinePlayers().stream()
                                .map(Player::getName)
                                .collect(Collectors.toList()));
                    }
                    break;
                case "trust":
                case "untrust":
                    // Trust and untrust return early with their own prefix filter, so the final
                    // filter below is skipped for them; the resulting set of names is the same.
                    return Bukkit.getOnlinePlayers().stream()
                            .map(Player::getName)
                            .filter(name -> name.toLowerCase().startsWith(args[1].toLowerCase()))
                            .collect(Collectors.toList());
                case "craft":
                    if (sender.hasPermission("astral.togglecraft")) {
                        completions.addAll(Arrays.stream(CelestialSword.values())
                                .map(sword -> sword.getDisplayName().replace(" ", "-"))
                                .collect(Collectors.toList()));
                    }
                    break;
                case "swordannouncements":
                    if (sender.hasPermission("astral.admin")) {
                        completions.add("on");
                        completions.add("off");
                    }
                    break;
                case "announceplayername":
                    if (sender.hasPermission("astral.admin")) {
                        completions.add("true");
                        completions.add("false");
                    }
                    break;
            }
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("give") && sender.hasPermission("astral.give")) {
                completions.add("all");
                completions.add("*");
                completions.addAll(Arrays.stream(CelestialSword.values())
                        .map(sword -> sword.getDisplayName().replace(" ", "-"))
                        .collect(Collectors.toList()));
            } else if (args[0].equalsIgnoreCase("craft") && sender.hasPermission("astral.togglecraft")) {
                completions.add("on");
                completions.add("off");
            }
        } else if (args.length == 4) {
            // The fourth argument only ever offers materials, the keyword that switches give to
            // its materials form.
            if (args[0].equalsIgnoreCase("give") && sender.hasPermission("astral.give")) {
                completions.add("materials");
            }
        }

        // Filtering uses the last typed argument. For example, args of just cr keeps both
        // craftable and craft when astral.togglecraft is held, but only craftable without it.
        return completions.stream()
                .filter(completion -> completion.toLowerCase().startsWith(args[args.length - 1].toLowerCase()))
                .collect(Collectors.toList());
    }
}
