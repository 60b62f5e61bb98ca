/*
 * Runs the plug-in's enable and disable against a real data folder and checks what each leaves on
 * disk and on players. The first test runs two full start and stop cycles in the same folder. The
 * second restarts the server so that the update check at enable finds a newer version.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 1: enable and disable. */
class StartJobTest extends ServerTest {

    @Test
    void enableWritesConfigOnceDropsOldFilesAndStopSavesTracking() throws Exception {
        Path data = folder.resolve("plugins/AstralSwords");
        Path config = data.resolve("config.yml");
        assertEquals(Files.readString(Path.of("target/classes/config.yml")), Files.readString(config));
        // The appended marker must still be there after the restart, which shows that config.yml
        // is not written again.
        Files.writeString(config, "# mine\n", StandardOpenOption.APPEND);

        Player tess = join("Tess", false);
        Player ivo = join("Ivo", false);
        // One tick lets the held swords' passives apply: Eclipse Blade hides Tess and Phoenix
        // Talon gives Ivo fire resistance.
        run("console aswords give Tess Eclipse-Blade", "console aswords give Ivo Phoenix-Talon", "wait 1");
        assertFalse(ivo.canSee(tess));
        assertTrue(ivo.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE));
        // Disabling the plug-in must undo both effects and write the tracking to sword_data.yml.
        server.shutdown();
        assertTrue(ivo.canSee(tess), "disable clears invisibility");
        assertFalse(ivo.hasPotionEffect(PotionEffectType.FIRE_RESISTANCE), "disable takes back the swords' effects");
        assertTrue(Files.exists(data.resolve("sword_data.yml")));

        String id = "0c6f3d2e-8d44-4d5e-9b8a-3f1f3e2b7a11";
        // Before the second start, replaces the tracking with one global Windblade id and leaves
        // two leftover files from an older layout.
        Files.writeString(data.resolve("sword_data.yml"), "global:\n  WINDBLADE: " + id + "\n");
        Files.writeString(data.resolve("sword_enchants.yml"), "old: 1\n");
        Files.writeString(data.resolve("sword_recipes.yml"), "old: 1\n");
        server = Host.start(folder.toFile(), new File("target/classes"));

        assertTrue(Files.readString(config).endsWith("# mine\n"), "config.yml is never overwritten");
        assertFalse(Files.exists(data.resolve("sword_enchants.yml")));
        assertFalse(Files.exists(data.resolve("sword_recipes.yml")));
        // Each leftover file is renamed with a .old suffix rather than deleted.
        assertEquals("old: 1\n", Files.readString(data.resolve("sword_enchants.yml.old")), "their settings are kept");
        Player una = join("Una", false);
        run("cmd Una cs");
        assertEquals("§6=== §eCelestial Swords Commands §6===", una.getMessages().get(0));
        server.shutdown();
        // The id read at enable is written out again, though no sword was handled.
        assertTrue(Files.readString(data.resolve("sword_data.yml")).contains("WINDBLADE: " + id),
                "tracking read at enable is saved again at stop");
    }

    @Test
    void backgroundCheckTellsOnlyAdminsOfANewerVersion() throws Exception {
        // Restarts because the version list is read at enable. startServer wrote the running
        // version, so this start finds 1.2.0 as newer.
        server.shutdown();
        Files.writeString(VERSIONS, "[{\"version_number\":\"1.2.0\",\"id\":\"v12\"}]");
        server = Host.start(folder.toFile(), new File("target/classes"));
        Player admin = join("Ada", true);
        Player player = join("Pim", false);
        // Runs ticks until the admin gets a first message, since the check answers late.
        awaitMessages(admin, 0);

        assertTrue(admin.getMessages().contains("§fLatest version: §a1.2.0"));
        // The non-op player gets no notice.
        assertTrue(player.getMessages().isEmpty());
    }
}
