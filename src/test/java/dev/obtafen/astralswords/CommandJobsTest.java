/*
 * Tests each /aswords subcommand as a player or the console would run it, checking the exact chat
 * lines, inventory contents, enchant levels and tab completions that come back. Players joined
 * with true get the admin subcommands; those joined with false are refused them. Settings a test
 * changes are put back in finally blocks so a failed assertion does not leave them changed. The
 * update tests write the version list Modrinth answers with before each check.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.papermc.paper.registry.RegistryAccess;
import io.papermc.paper.registry.RegistryKey;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

import standin.ModrinthStub;

/**
 * Jobs 2 to 15: the /aswords subcommands and their tab completion, from the console. The menus (jobs 4
 * and 5) are MenuJobsTest's, trigger (7) TriggerJobTest's and the announcements' effect CraftingJobTest's.
 */
class CommandJobsTest extends ServerTest {
    private static final String PLAYERS_ONLY = "§cThis command can only be used by players!";
    private static final String NO_PERMISSION = "§cYou don't have permission to use this command!";
    private static final String UP_TO_DATE = "§aYou are running the latest version of AstralSwords!";
    private static final String REMINDER = "§6=========================================";
    /**
     * Order matters: tab completion is compared with this list as it stands, and an operator's
     * list starts with these eight.
     */
    private static final List<String> PLAYER_SUBCOMMANDS =
            List.of("recipes", "craftable", "help", "creator", "trust", "untrust", "trigger", "ability");

    @Test
    void helpShowsAdminLinesOnlyForTheirPermission() {
        Player bea = join("Bea", false);
        Player op = join("Opal", true);
        run("cmd Bea aswords", "perm Bea astral.reload true", "cmd Bea aswords help", "cmd Opal cs help");
        List<String> lines = bea.getMessages();
        // A bare aswords prints the 8-line help. Help with astral.reload prints 9, adding the
        // reload line just before the creator line that ends both blocks.
        assertEquals(8 + 9, lines.size());
        assertEquals("§e/cs creator §7- Show plugin creator information", lines.get(7));
        assertEquals("§e/cs reload §7- Reload the plugin configuration", lines.get(15));
        assertEquals(lines.get(7), lines.get(16));
        // An operator gets 14 lines, every admin line included, and cs runs the same command.
        assertEquals(14, op.getMessages().size());
    }

    @Test
    void creatorLinksToTheProfile() {
        Player cy = join("Cy", false);
        run("cmd Cy aswords creator");
        // The credit arrives as one multi-line message whose click action opens the creator's
        // profile page.
        assertTrue(last(cy).startsWith("§6§l=== Plugin Creator ===\n§eCreated by: "));
        assertTrue(last(cy).endsWith("{click: open https://creator.example/user/ExampleDev}"));
    }

    @Test
    void trustSparesTheTrustedUntilUntrusted() {
        Player trudy = join("Trudy", false);
        Player ulla = join("Ulla", false);
        // Trudy holds no sword, so trust spares plain hits too.
        run("tp Ulla 2 64 0", "cmd Trudy aswords trust Ulla", "attack Trudy Ulla");
        assertEquals("§aYou now trust Ulla§a.", last(trudy));
        assertEquals(20.0, ulla.getHealth());
        run("cmd Trudy aswords untrust Ulla", "attack Trudy Ulla");
        assertEquals("§cYou no longer trust Ulla§c.", last(trudy));
        assertTrue(ulla.getHealth() < 20.0);
        // Untrusting a name with nobody online fails the lookup with the usual message.
        run("cmd Trudy aswords untrust Nobody");
        assertEquals("§cPlayer not found!", last(trudy));
    }

    @Test
    void abilityNeedsASwordInTheMainHand() {
        Player abe = join("Abe", false);
        run("cmd Abe aswords ability");
        assertEquals("§cYou must be holding an Astral Sword to use this command!", last(abe));
        run("console aswords give Abe Windblade", "cmd Abe aswords ability");
        // Windblade's ability launches the player, so any velocity proves it ran.
        assertNotEquals(0.0, abe.getVelocity().length());
    }

    @Test
    void cooldownTogglesAndTurningItOffClearsTheRunningOnes() {
        Player cole = join("Cole", true);
        Player dan = join("Dan", false);
        run("console aswords give Cole Windblade", "cmd Cole aswords ability", "velocity Cole 0 0 0",
                "cmd Cole aswords ability");
        assertEquals(0.0, cole.getVelocity().length(), "on cooldown");
        run("cmd Cole aswords cooldown");
        assertEquals("§cCooldowns have been disabled for you.", last(cole));
        // cooldowns is accepted as well. Toggling back on does not restore the cooldown that
        // disabling cleared, so the ability fires again at once.
        run("cmd Cole aswords cooldowns", "cmd Cole aswords ability");
        assertEquals("§aCooldowns have been enabled for you.", last(cole));
        assertNotEquals(0.0, cole.getVelocity().length(), "the running cooldown was cleared");
        run("cmd Dan aswords cooldown");
        assertEquals(NO_PERMISSION, last(dan));
    }

    @Test
    void reloadRereadsConfigYml() throws Exception {
        Player rae = join("Rae", true);
        Path config = folder.resolve("plugins/AstralSwords/config.yml");
        // The edit relies on config.yml holding exactly this text under windblade. If the layout
        // differs, replace changes nothing and the sharpness check below fails.
        Files.writeString(config, Files.readString(config).replace("windblade:\n    sharpness: 5", "windblade:\n    sharpness: 2"));
        run("cmd Rae aswords reload");
        assertEquals("§aSuccessfully reloaded AstralSwords configurations!", last(rae));
        run("console aswords give Rae Windblade");
        ItemMeta meta = rae.getInventory().getItem(0).getItemMeta();
        // False here means the reloaded level 2, not the default 5, was put on the newly given
        // sword.
        assertFalse(meta.addEnchant(enchantment("sharpness"), 2, true), "already sharpness 2");
        Player rayna = join("Rayna", false);
        run("cmd Rayna aswords reload");
        assertEquals(NO_PERMISSION, last(rayna));
    }

    @Test
    void giveHandsOverTheSwordWithItsNameLoreEnchantsModelDataAndTag() {
        Player gideon = join("Gideon", false);
        run("console aswords give Gideon Windblade");
        // The console's confirmation is its newest line; the player gets a separate message.
        assertEquals("§aGave Windblade §ato Gideon", consoleMessages().get(consoleMessages().size() - 1));
        assertEquals("§aYou received a Windblade§a!", last(gideon));

        ItemStack sword = gideon.getInventory().getItem(0);
        assertEquals(Material.NETHERITE_SWORD, sword.getType());
        ItemMeta meta = sword.getItemMeta();
        assertEquals("§6Windblade", legacy(meta.displayName()));
        assertEquals("§7A legendary Astral Sword", legacy(meta.lore().get(0)));
        // Lore index 3 is the passive ability line; indexes 1 and 2 are not checked.
        assertEquals("§bPassive Ability: §7Grants Speed II while holding", legacy(meta.lore().get(3)));
        // Model data is read as the float list of the custom model data component: one value,
        // 1010.
        assertEquals(List.of(1010f), meta.getCustomModelDataComponent().getFloats());
        NamespacedKey typeKey = new NamespacedKey(server.getPluginManager().getPlugin("AstralSwords"), "sword_type");
        // The sword_type tag holds the enum-style name WINDBLADE, not the display name.
        assertEquals("WINDBLADE", meta.getPersistentDataContainer().get(typeKey, PersistentDataType.STRING));
        // addEnchant answers whether it changed anything: false means config.yml's level is there.
        assertFalse(meta.addEnchant(enchantment("sharpness"), 5, true));
        assertFalse(meta.addEnchant(enchantment("unbreaking"), 3, true));
    }

    @Test
    void giveTakesAllStarMaterialsAndRefusesUnknownNames() {
        Player halvard = join("Halvard", false);
        Player ida = join("Ida", false);
        run("console aswords give Halvard all", "console aswords give * Power-House",
                "console aswords give Ida Windblade materials");
        // all hands over the 9 swords listed in the refusal below, and the * line adds a Power
        // House to every online player: 9 + 1 = 10 for Halvard, and 1 for Ida, whose materials
        // include no sword.
        assertEquals(10, count(halvard, Material.NETHERITE_SWORD));
        assertEquals(1, count(ida, Material.NETHERITE_SWORD));
        // Windblade's materials are 4 wind charges and 2 trial keys, counted across stacks.
        assertEquals(4, count(ida, Material.WIND_CHARGE));
        assertEquals(2, count(ida, Material.TRIAL_KEY));
        assertEquals("§aYou received crafting materials for Windblade§a!", last(ida));

        List<String> console = consoleMessages();
        int before = console.size();
        run("console aswords give Nobody Windblade", "console aswords give * Nosuch",
                "console aswords give Ida Nosuch", "console aswords give Ida", "cmd Halvard aswords give Halvard all");
        // Each refusal's lines land in order: an unknown player; an unknown sword for * (one
        // line); an unknown sword for one player (a header plus 9 names ending in Power-House);
        // then a missing sword name (usage).
        assertEquals("§cPlayer not found!", console.get(before));
        assertEquals("§cInvalid sword name!", console.get(before + 1));
        assertEquals("§cInvalid sword name! Available swords:", console.get(before + 2));
        assertEquals("§7- §fPower-House", console.get(before + 11));
        assertEquals("§cUsage: /aswords give <player> <sword-name>", console.get(before + 12));
        // Halvard, joined with false, cannot give even to himself.
        assertEquals(NO_PERMISSION, last(halvard));
    }

    @Test
    void craftToggleIsBroadcastAndTakesTheSwordOffTheMenu() {
        Player cat = join("Cat", true);
        Player delia = join("Delia", false);
        try {
            run("cmd Cat aswords craft Windblade off");
            assertEquals("§cWindblade crafting has been disabled by Cat", last(delia));
            // The same broadcast goes to the console.
            assertEquals(last(delia), consoleMessages().get(consoleMessages().size() - 1));
            run("cmd Delia aswords recipes");
            // The disabled sword's name appears nowhere in the recipes menu's description.
            assertFalse(String.join("\n", delia.getOpenInventory().describe()).contains("Windblade"));
            run("cmd Delia aswords craft Windblade on", "cmd Cat aswords craft Windblade maybe");
            assertEquals(NO_PERMISSION, last(delia));
            // Delia's on is refused for lack of permission, and maybe is neither on nor off.
            assertEquals("§cInvalid toggle option. Use 'on' or 'off'.", last(cat));
        } finally {
            // The toggle outlives the test, so it is switched back even if an assertion fails.
            run("console aswords craft Windblade on");
        }
    }

    @Test
    void announcementTogglesTakeOnOffAndTrueFalseOnly() {
        Player evander = join("Evander", true);
        Player fayola = join("Fayola", false);
        try {
            run("cmd Evander aswords swordannouncements off", "cmd Evander aswords announceplayername false",
                    "cmd Evander aswords swordannouncements true", "cmd Evander aswords announceplayername on",
                    "cmd Evander aswords announceplayername", "cmd Fayola aswords swordannouncements on");
            // Five commands give five lines: the two valid toggles confirm, each toggle rejects
            // the other's word pair, and a bare announceplayername shows its usage.
            assertEquals(List.of("§cSword crafting announcements have been §4disabled§c.",
                    "§cPlayer names will now be §4hidden§c in sword announcements.",
                    "§cInvalid toggle option. Use 'on' or 'off'.", "§cInvalid toggle option. Use 'true' or 'false'.",
                    "§cUsage: /aswords AnnouncePlayerName <true/false>"), evander.getMessages());
            assertEquals(NO_PERMISSION, last(fayola));
        } finally {
            run("console aswords swordannouncements on", "console aswords announceplayername true");
        }
    }

    @Test
    void updateAnswersUpToDateOrTheReminderWithItsLink() throws Exception {
        Player ann = join("Ann", true);
        // The first line after Checking is the whole answer when up to date, or the reminder's
        // border line when a newer version exists.
        assertEquals(UP_TO_DATE, update(ann, "1.0.0"));
        assertEquals(REMINDER, update(ann, "1.1.0"));
        // The download line's hover shows v followed by version_number, and its link ends with the
        // id field, here /version/v.
        assertTrue(ann.getMessages().contains("§a§l[Download from Modrinth] {hover: Click to open the Modrinth page "
                + "for v1.1.0} {click: open https://modrinth.com/plugin/astralswords/version/v}"));
    }

    @Test
    void updateComparesVersionsByNumberNeedsBothPermissionsAndReportsFailure() throws Exception {
        Player bo = join("Bo", true);
        // Versions compare part by part as numbers: 1.0 and 0.9.9 count as no newer, while 1.0.10
        // counts as newer even though it sorts before 1.0.9 as text.
        assertEquals(UP_TO_DATE, update(bo, "1.0"));
        assertEquals(UP_TO_DATE, update(bo, "0.9.9"));
        assertEquals(REMINDER, update(bo, "1.0.10"));

        int port = modrinth.getAddress().getPort();
        // Stopping the HTTP server makes the check's connection fail. The finally block starts a
        // new one on the same port over the same VERSIONS file, so later tests still reach it.
        modrinth.stop(0);
        try {
            assertEquals("§cFailed to check for updates. Could not connect to Modrinth API.", update(bo, "1.1.0"));
        } finally {
            modrinth = ModrinthStub.start(port, "astralswords", VERSIONS);
        }

        Player cid = join("Cid", false);
        run("cmd Cid aswords update", "perm Cid astral.update true", "cmd Cid aswords update");
        // Both attempts are refused with nothing else sent, so astral.update alone does not open
        // the subcommand.
        assertEquals(List.of(NO_PERMISSION, NO_PERMISSION), cid.getMessages(), "astral.update alone is not enough");
    }

    @Test
    void tabCompletionOffersWhatTheSenderMayRun() {
        Player kimba = join("Kimba", false);
        Player op = join("Oz", true);
        // A player joined with false is offered exactly the eight player subcommands, in this
        // order.
        assertEquals(PLAYER_SUBCOMMANDS, server.tabComplete(kimba, "aswords "));
        List<String> all = server.tabComplete(op, "aswords ");
        assertEquals(PLAYER_SUBCOMMANDS, all.subList(0, 8));
        // The operator's seven admin subcommands follow the player ones.
        assertEquals(List.of("cooldown", "reload", "give", "craft", "swordannouncements", "announceplayername",
                "update"), all.subList(8, all.size()));
    }

    @Test
    void tabCompletionGatesLaterArgumentsAndFollowsGivesForms() {
        Player kai = join("Kai", false);
        Player op = join("Ox", true);
        for (String line : List.of("aswords give ", "aswords give Kai ", "aswords craft ", "aswords swordannouncements ")) {
            // After an admin subcommand, a plain player gets no suggestions at all.
            assertEquals(List.of(), server.tabComplete(kai, line), line);
        }
        // trust suggests every online player's name, the sender's own included.
        assertEquals(List.of("Kai", "Ox"), server.tabComplete(kai, "aswords trust "));
        // Matching is by prefix regardless of case: TR gives trust and trigger but not untrust.
        assertEquals(List.of("trust", "trigger"), server.tabComplete(op, "aswords TR"));
        assertEquals(List.of("*", "Kai", "Ox"), server.tabComplete(op, "aswords give "));
        // The sword argument starts with all and *, then the sword names.
        assertEquals(List.of("all", "*", "Skyfall-Blade"), server.tabComplete(op, "aswords give Kai ").subList(0, 3));
        // Sword names keep their hyphens and match by prefix regardless of case; cs works as the
        // command here too.
        assertEquals(List.of("Warden's-Oath", "Windblade"), server.tabComplete(op, "cs give Kai w"));
        // After a sword name, only materials is offered.
        assertEquals(List.of("materials"), server.tabComplete(op, "aswords give Kai Windblade "));
        assertEquals(List.of("on", "off"), server.tabComplete(op, "aswords craft Windblade "));
        assertEquals(List.of("true", "false"), server.tabComplete(op, "aswords announceplayername "));
    }

    @Test
    void theConsoleIsRefusedPlayerSubcommandsAndUnknownOnesGetTheHint() {
        List<String> console = consoleMessages();
        int before = console.size();
        // Every player-only subcommand, cooldown included, is refused to the console before its
        // arguments are read, so trust Nobody gets no lookup message.
        run("console aswords recipes", "console aswords craftable", "console aswords trust Nobody",
                "console aswords trigger", "console aswords ability", "console aswords cooldown", "console aswords nope");
        // An unknown subcommand gets the help hint instead.
        assertEquals(List.of(PLAYERS_ONLY, PLAYERS_ONLY, PLAYERS_ONLY, PLAYERS_ONLY, PLAYERS_ONLY, PLAYERS_ONLY,
                "§cUnknown subcommand. Use /aswords help for available commands."), console.subList(before, console.size()));
    }

    /** Writes Modrinth's latest version, runs the update job and returns its answer's first line. */
    private String update(Player player, String version) throws Exception {
        // Modrinth's answer to the next check is this one-entry JSON list, holding version_number
        // and id.
        Files.writeString(VERSIONS, "[{\"version_number\":\"" + version + "\",\"id\":\"v\"}]");
        int before = player.getMessages().size();
        run("cmd " + player.getName() + " aswords update");
        // The Checking line arrives before run returns. The answer comes later, so awaitMessages
        // waits for a second new line, which is read at index before + 1.
        assertEquals("§eChecking for new versions on Modrinth...", last(player));
        awaitMessages(player, before + 1);
        return player.getMessages().get(before + 1);
    }

    private static String legacy(net.kyori.adventure.text.Component component) {
        // Serializes to § codes so that components compare with expected strings such as
        // §6Windblade.
        return LegacyComponentSerializer.legacySection().serialize(component);
    }

    private static org.bukkit.enchantments.Enchantment enchantment(String key) {
        // Looks up minecraft:<key> in Paper's enchantment registry.
        return RegistryAccess.registryAccess().getRegistry(RegistryKey.ENCHANTMENT).get(NamespacedKey.minecraft(key));
    }

    private static int count(Player player, Material type) {
        // Skips empty (null) slots and adds up stack amounts, so 4 wind charges count as 4 however
        // they are stacked.
        return Arrays.stream(player.getInventory().getContents()).filter(Objects::nonNull)
                .filter(item -> item.getType() == type).mapToInt(ItemStack::getAmount).sum();
    }
}
