/*
 * Tests crafting at a workbench through script lines. Each test lays a sword's recipe out with
 * workbench, reads the result slot, then checks chat lines and the ids written to sword_data.yml.
 * The rules covered are one crafted copy of each sword, tracking kept across a restart, an exact
 * recipe, the astral.craft permission, a held sword blocking another unless astral.multisword is
 * granted, and the two announcement flags.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obtafen.astralswords.models.CelestialSword;

import java.io.File;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 16, crafting at a workbench, and job 1's tracking that survives a restart; then the craft rules. */
class CraftingJobTest extends JobTest {
    /**
     * Sent when a sword already tracked as crafted is laid out again.
     */
    private static final String EXISTS = "§cThe Skyfall Blade§c already exists in the world! Each sword can only be crafted once on the server.";

    private static ItemStack result(Player player) {
        // Valid only while a workbench view is open; the cast fails on any other top inventory.
        return ((CraftingInventory) top(player)).getResult();
    }

    /**
     * Returns the first netherite sword in the player's inventory, or null if there is none.
     */
    private static ItemStack sword(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() == Material.NETHERITE_SWORD) {
                return item;
            }
        }
        return null;
    }

    @Test
    void craftingTracksTheSwordAnnouncesItOnceAndRefusesASecond() {
        Player sam = join("SmithSam", false);
        Player wes = join("WatchWes", false);
        workbench("SmithSam", CelestialSword.SKYFALL_BLADE);
        assertEquals(Material.NETHERITE_SWORD, result(sam).getType());
        // Shift-clicking slot 0, the result slot, performs the craft.
        run("click SmithSam 0 shift", "wait 2");

        assertEquals(1, sam.getMessages().stream().filter("§aYou have crafted the Skyfall Blade§a!"::equals).count());
        // The watcher sees exactly one announcement naming the crafter.
        assertEquals(1, wes.getMessages().stream().filter(line -> line.contains("SmithSam")).count());
        String id = swordId(sword(sam));
        assertNotNull(id);
        // The item's id is stored twice: under global for the whole server, and under the
        // crafter's UUID.
        assertEquals(id, swordData().getString("global.SKYFALL_BLADE"));
        assertEquals(id, swordData().getString("players." + sam.getUniqueId() + ".SKYFALL_BLADE"));

        workbench("WatchWes", CelestialSword.SKYFALL_BLADE);
        // A second crafter gets an empty result and the exists message exactly once.
        assertNull(result(wes));
        assertEquals(1, wes.getMessages().stream().filter(EXISTS::equals).count());
    }

    @Test
    void trackingSurvivesARestart() {
        Player ray = join("RestartRay", false);
        workbench("RestartRay", CelestialSword.VENOM_EDGE);
        run("click RestartRay 0 shift");
        String id = swordId(sword(ray));

        // A new server on the same folder reads sword_data.yml back; ray's UUID, taken before the
        // restart, still keys the entry.
        server = Host.start(folder.toFile(), new File("target/classes"));
        YamlConfiguration data = swordData();
        assertEquals(id, data.getString("global.VENOM_EDGE"));
        assertEquals(id, data.getString("players." + ray.getUniqueId() + ".VENOM_EDGE"));

        Player roy = join("RestartRoy", false);
        workbench("RestartRoy", CelestialSword.VENOM_EDGE);
        // Tracking read back from the file still refuses the recipe, and craftable no longer lists
        // Venom Edge.
        assertNull(result(roy));
        run("close RestartRoy", "cmd RestartRoy aswords craftable");
        assertFalse(shown(roy).contains("Venom Edge"));
    }

    @Test
    void aGridMatchesOnlyARecipeAndTheCrafterNeedsThePermission() {
        Player gus = join("GridGus", false);
        // Two cells of the Skyfall Blade's recipe swapped.
        run("console aswords give GridGus Skyfall-Blade materials",
                "workbench GridGus elytra nether_star elytra shulker_shell netherite_ingot end_crystal shulker_shell stick end_crystal");
        // The right materials in the wrong cells produce no result.
        assertNull(result(gus));

        Player pia = join("PermPia", false);
        run("perm PermPia astral.craft false");
        workbench("PermPia", CelestialSword.SKYFALL_BLADE);
        assertNull(result(pia));
        // Without astral.craft the result stays empty and the player is told why.
        assertEquals("§cYou don't have permission to craft celestial swords.", last(pia));
    }

    @Test
    void aHeldSwordBlocksCraftingUnlessMultiswordIsGranted() {
        Player hal = join("HolderHal", false);
        run("console aswords give HolderHal Windblade");
        workbench("HolderHal", CelestialSword.SKYFALL_BLADE);
        // The refusal comes from the held-sword rule, not the exists message.
        assertNull(result(hal));
        assertTrue(hal.getMessages().contains("§cYou cannot craft another Astral Sword while you have one in your inventory."));
        assertFalse(hal.getMessages().stream().anyMatch(line -> line.contains("already exists")));

        run("close HolderHal", "perm HolderHal astral.multisword true");
        workbench("HolderHal", CelestialSword.SKYFALL_BLADE);
        // With astral.multisword, the same grid yields the sword.
        assertEquals(Material.NETHERITE_SWORD, result(hal).getType());
    }

    @Test
    void announcementsNameTheCrafterHideItOrStayOff() {
        Player wes = join("WatchWilma", false);
        join("AnonAnn", false);
        join("QuietQuinn", false);
        try {
            run("console aswords announceplayername false");
            workbench("AnonAnn", CelestialSword.WINDBLADE);
            run("click AnonAnn 0");
            assertTrue(last(wes).contains("Windblade"));
            // With names hidden, the announcement keeps the sword's name but drops the crafter's.
            assertFalse(last(wes).contains("AnonAnn"));

            run("console aswords announceplayername true", "console aswords swordannouncements off");
            int before = wes.getMessages().size();
            workbench("QuietQuinn", CelestialSword.POWER_HOUSE);
            run("click QuietQuinn 0");
            assertEquals("§aYou have crafted the Power House§a!", last(server.getPlayer("QuietQuinn")));
            // With announcements off, the crafter still gets the personal message while the
            // watcher gets nothing new.
            assertEquals(before, wes.getMessages().size());
        } finally {
            // Restores both flags whether or not the checks pass.
            run("console aswords announceplayername true", "console aswords swordannouncements on");
        }
    }
}
