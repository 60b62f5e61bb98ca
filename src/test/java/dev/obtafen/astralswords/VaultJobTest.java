package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.AnvilInventory;
import org.junit.jupiter.api.Test;

/** Job 30, one sword at a time, and job 31, swords kept out of containers, frames, shelves and pots. */
class VaultJobTest extends JobTest {
    private static final String ONE_ONLY = "§cYou cannot hold more than one Celestial Sword at a time.";
    private static final String ANVILS_ONLY = "§cAstral Swords can only be placed in anvils, not other containers.";
    private static final String NO_BUNDLES = "§cAstral Swords cannot be placed in bundles.";

    /**
     * Counts exact matches over the whole message list, so a test can check how many refusals were
     * sent, not only the last line.
     */
    private static long count(Player player, String message) {
        return player.getMessages().stream().filter(message::equals).count();
    }

    private static boolean topIsEmpty(Player player) {
        return Arrays.stream(top(player).getContents()).allMatch(Objects::isNull);
    }

    @Test
    void aSecondSwordCannotBeClickedOrDraggedUnlessMultisword() throws IOException {
        // In the player's own view, raw slot 5 is inventory slot 0.
        Player dan = join("OneDan", false);
        // Raw slot 6 is inventory slot 1, where the second sword lies; lifting it is refused and
        // the cursor stays empty.
        run("console aswords give OneDan Windblade", "console aswords give OneDan Skyfall-Blade", "click OneDan 6");
        assertEquals(ONE_ONLY, last(dan));
        assertNull(dan.getOpenInventory().getCursor());

        run("perm OneDan astral.multisword true", "click OneDan 6");
        assertEquals(Material.NETHERITE_SWORD, dan.getOpenInventory().getCursor().getType());
        // The sword on the cursor is dragged to raw slot 12, inventory slot 7; without the
        // permission this is the second refusal and slot 7 stays empty.
        run("perm OneDan astral.multisword false", "drag OneDan 12");
        assertEquals(2, count(dan, ONE_ONLY));
        assertNull(dan.getInventory().getItem(7));

        run("perm OneDan astral.multisword true", "drag OneDan 12");
        assertNotNull(dan.getInventory().getItem(7));

        // Where chests may hold swords, a sword like the held one cannot come out of a chest either.
        Path config = folder.resolve("plugins/AstralSwords/config.yml");
        Files.writeString(config, Files.readString(config).replace("allow-container-storage: false", "allow-container-storage: true"));
        Player ted = join("TwinTed", false);
        // With multisword on, one Skyfall Blade goes from raw slot 28 into chest slot 0; once the
        // permission is dropped, taking it back is refused because the other is still held, so one
        // item remains.
        run("console aswords reload", "console aswords give TwinTed Skyfall-Blade", "console aswords give TwinTed Skyfall-Blade",
                "perm TwinTed astral.multisword true", "chest TwinTed", "click TwinTed 28", "click TwinTed 0",
                "perm TwinTed astral.multisword false", "click TwinTed 0");
        assertEquals(ONE_ONLY, last(ted));
        assertEquals(1, Arrays.stream(ted.getInventory().getContents()).filter(Objects::nonNull).count());
    }

    @Test
    void containersHoppersAndBundlesRefuseASwordAndAnAnvilTakesIt() {
        Player vic = join("VaultVic", false);
        // Lift the sword, try chest slot 0, put it back, then shift-click and number-key it toward
        // the chest: three refusals, chest slot 0 empty.
        run("console aswords give VaultVic Windblade", "chest VaultVic", "click VaultVic 27", "click VaultVic 0",
                "click VaultVic 27", "click VaultVic 27 shift", "click VaultVic 0 key 0");
        assertEquals(3, count(vic, ANVILS_ONLY));
        assertNull(top(vic).getItem(0));

        // A hopper has five slots, so raw slot 5 is the sword's inventory slot; this shift-click
        // is the fourth refusal.
        run("close VaultVic", "hopper VaultVic", "click VaultVic 5 shift");
        assertEquals(4, count(vic, ANVILS_ONLY));
        assertTrue(topIsEmpty(vic));
        run("close VaultVic", "key VaultVic Q", "hopper VaultVic pickup", "pickup VaultVic #new");
        assertEquals(Material.NETHERITE_SWORD, vic.getInventory().getItem(0).getType());

        // The sword onto a bundle, then a bundle onto the sword.
        run("item bundle", "pickup VaultVic #new", "click VaultVic 5", "click VaultVic 6",
                "click VaultVic 5", "click VaultVic 6", "click VaultVic 5", "click VaultVic 6");
        // Raw slots 5 and 6 are inventory slots 0 and 1: sword onto bundle (refused), back, bundle
        // onto sword (refused), back, so two refusals and both items home.
        assertEquals(2, count(vic, NO_BUNDLES));
        assertEquals(Material.NETHERITE_SWORD, vic.getInventory().getItem(0).getType());
        assertEquals(Material.BUNDLE, vic.getInventory().getItem(1).getType());

        // An anvil has three slots, so raw slot 3 lifts the sword and raw slot 0 makes it the
        // anvil's first item.
        run("anvil VaultVic - -", "click VaultVic 3", "click VaultVic 0");
        assertEquals(Material.NETHERITE_SWORD, ((AnvilInventory) top(vic)).getFirstItem().getType());
    }

    @Test
    void framesShelvesPotsAndABundleInTheOtherHandRefuseASword() {
        Player fay = join("FrameFay", false);
        run("console aswords give FrameFay Windblade", "frame FrameFay");
        assertEquals("§cAstral Swords cannot be placed in item frames.", last(fay));
        run("block FrameFay oak_shelf");
        assertEquals("§cAstral Swords cannot be placed in shelves.", last(fay));
        run("block FrameFay decorated_pot");
        assertEquals("§cAstral Swords cannot be placed in pots.", last(fay));
        // Raw slot 6 sends the bundle to the off hand; using it must not pull in the main-hand
        // sword.
        run("item bundle", "pickup FrameFay #new", "click FrameFay 6 offhand", "key FrameFay RIGHT");
        assertEquals(NO_BUNDLES, last(fay));
        assertEquals(Material.NETHERITE_SWORD, fay.getInventory().getItemInMainHand().getType());
    }

    @Test
    void anvilRenamingAndEnchantingWaitForConfigAndReload() throws IOException {
        Player val = join("SmithVal", false);
        run("console aswords give SmithVal Windblade", "item enchanted_book", "pickup SmithVal #new",
                "anvil SmithVal netherite_sword - Blade");
        assertNull(((AnvilInventory) top(val)).getResult());
        run("close SmithVal", "anvil SmithVal netherite_sword enchanted_book");
        assertNull(((AnvilInventory) top(val)).getResult());

        Path config = folder.resolve("plugins/AstralSwords/config.yml");
        Files.writeString(config, Files.readString(config).replace("allow-anvil-renaming: false", "allow-anvil-renaming: true")
                .replace("allow-anvil-enchanting: false", "allow-anvil-enchanting: true"));
        // After the edit and aswords reload, the same rename and book inputs now give a result.
        run("close SmithVal", "console aswords reload", "anvil SmithVal netherite_sword - Blade");
        assertNotNull(((AnvilInventory) top(val)).getResult());
        run("close SmithVal", "anvil SmithVal netherite_sword enchanted_book");
        assertNotNull(((AnvilInventory) top(val)).getResult());
    }
}
