/*
 * Checks the trigger key that fires the held sword's ability, which is F by default or any key
 * picked through the trigger command. Each test arms an op player, fires through console key
 * presses and reads velocity, held items and the action bar. Windblade's dash is the usual sign
 * that an ability fired. Cooldowns are turned off per player with the cooldown command, and every
 * test turns them back on before it ends.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.bukkit.Material;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 17: the trigger key fires the held sword's ability, with cooldowns and their countdown. */
class TriggerJobTest extends ServerTest {

    private Player armed(String name) {
        Player player = join(name, true);
        run("console aswords give " + name + " Windblade");
        return player;
    }

    /** Windblade's dash sets a forward push of 1.5 (looking along +z). */
    private static boolean dashed(Player player) {
        // A velocity of exactly 1.5 along z marks the dash. Any other value, including 0 after a
        // reset, means the dash did not fire.
        return player.getVelocity().getZ() == 1.5;
    }

    @Test
    void fKeyFiresTheHeldSwordAndCooldownsCountDownToReady() throws Exception {
        // Appends a 2-second Skyfall cooldown to the config and reloads so that it takes effect.
        Files.writeString(folder.resolve("plugins/AstralSwords/config.yml"),
                "\nabilities:\n  skyfall-blade:\n    cooldown-seconds: 2\n", StandardOpenOption.APPEND);
        run("console aswords reload");
        Player tia = armed("Tia");

        run("key Tia F");
        assertTrue(dashed(tia));
        // Firing with F leaves the sword in the main hand rather than swapping it.
        assertEquals(Material.NETHERITE_SWORD, tia.getInventory().getItemInMainHand().getType());

        // The velocity reset shows whether the second press dashed, and on cooldown it does not.
        run("velocity Tia 0 0 0", "key Tia F");
        // The short sleep and one tick let the countdown refresh the action bar.
        Thread.sleep(20);
        run("wait 1");
        assertEquals(0, tia.getVelocity().getZ());
        // The bar has 20 cells, red ones before gray ones, followed by the whole seconds left.
        assertEquals("§6Wind Blade §7[§c████" + "§7█".repeat(16) + "§7] §c4s",
                tia.getActionBar());

        run("cmd Tia aswords cooldown", "key Tia F");
        assertEquals("§cCooldowns have been disabled for you.", last(tia));
        // With cooldowns off, the same press dashes even though a cooldown is pending.
        assertTrue(dashed(tia));
        run("cmd Tia aswords cooldown");
        assertEquals("§aCooldowns have been enabled for you.", last(tia));

        // Skyfall in slot 1 uses the 2-second cooldown from the config.
        run("console aswords give Tia Skyfall-Blade", "hold Tia 1", "key Tia F");
        Thread.sleep(20);
        run("wait 1");
        assertEquals("§6Skyfall §7[§c█" + "§7█".repeat(19) + "§7] §c1s",
                tia.getActionBar());
        Thread.sleep(1000);
        run("wait 1");
        // A second later the bar reports Skyfall as ready.
        assertEquals("§aSkyfall is ready!", tia.getActionBar());

        run("console aswords give Tia Windblade materials", "hold Tia 2", "key Tia F");
        // With slot 2 held, F swaps hands as usual and the wind charge goes to the off-hand.
        assertEquals(Material.WIND_CHARGE, tia.getInventory().getItemInOffHand().getType());
    }

    @Test
    void triggerTakesTheNextKeyWhichThenFiresInsteadOfF() {
        Player uma = armed("Uma");
        run("cmd Uma aswords cooldown", "key Uma Q");
        Item dropped = (Item) uma.getWorld().getEntities().stream().filter(e -> e instanceof Item).findFirst().get();
        // Dropping the sword and picking it up again makes Uma its owner.
        run("pickup Uma #" + dropped.getEntityId());
        assertEquals("§aYou have claimed the Windblade§a!", last(uma));
        // Each row holds the key pressed to set the trigger, the key pressed to fire and the
        // expected message. LEFT and LEFT_BLOCK count as the same trigger, and so do RIGHT and
        // RIGHT_BLOCK.
        String[][] keys = {{"Q", "Q", "§aTrigger set to: §bQ key §7(Drop Item)"},
                {"SHIFT", "SHIFT", "§aTrigger set to: §bSHIFT key §7(Sneak)"},
                {"CTRL", "CTRL", "§aTrigger set to: §bCTRL key §7(Sprint)"},
                {"LEFT", "LEFT_BLOCK", "§aTrigger set to: §bLeft Click"},
                {"RIGHT_BLOCK", "RIGHT", "§aTrigger set to: §bRight Click"},
                {"SCROLL", "SCROLL", "§aTrigger set to: §bScroll Wheel §7(Change Item)"}};
        for (String[] key : keys) {
            // Slot 0 is picked again after setting the key, since a SCROLL press changes the held
            // slot.
            run("hold Uma 0", "cmd Uma aswords trigger", "key Uma " + key[0], "hold Uma 0");
            assertEquals(key[2], last(uma));
            run("velocity Uma 0 0 0", "key Uma F");
            assertEquals(0, uma.getVelocity().getZ(), key[0]);
            // Once F is no longer the trigger, it swaps the sword to the off-hand without dashing.
            assertEquals(Material.NETHERITE_SWORD, uma.getInventory().getItemInOffHand().getType(), key[0]);
            // The next F press brings the sword back, and the trigger key then dashes and leaves
            // the sword in slot 0.
            run("key Uma F", "key Uma " + key[1]);
            assertTrue(dashed(uma), key[1]);
            assertEquals(Material.NETHERITE_SWORD, uma.getInventory().getItem(0).getType(), key[1]);
            // When Q is the trigger the sword is not dropped, so Speed II stays.
            assertTrue(!key[1].equals("Q") || uma.hasPotionEffect(PotionEffectType.SPEED), "Q kept Speed II");
        }

        // The second trigger command cancels the selection, so F is not taken and SCROLL stays the
        // trigger.
        run("cmd Uma aswords trigger", "cmd Uma aswords trigger", "key Uma F");
        assertEquals("§cTrigger selection cancelled.", last(uma));
        run("hold Uma 0", "velocity Uma 0 0 0", "key Uma SCROLL");
        assertTrue(dashed(uma));
        assertTrue(uma.getMessages().stream().noneMatch(m -> m.contains("dropped")), "Q kept the sword");
        run("cmd Uma aswords cooldown");
    }

    @Test
    void aRightClickOnABlockFiresOnceThoughBothHandsReportIt() {
        Player flo = join("Flo", true);
        run("console aswords give Flo Phoenix-Talon", "cmd Flo aswords cooldown", "cmd Flo aswords trigger",
                "key Flo RIGHT", "key Flo RIGHT_BLOCK", "cmd Flo aswords cooldown");
        // A right-click on a block is reported for both hands, yet only one fireball is launched.
        assertEquals(1, flo.getWorld().getEntities().stream().filter(e -> e instanceof Fireball).count());
    }

    @Test
    void sneakAndSprintFireOnThePressNotTheRelease() {
        Player vi = join("Vi", true);
        run("console aswords give Vi Thunderstrike", "cmd Vi aswords cooldown",
                "cmd Vi aswords trigger", "key Vi SHIFT", "key Vi SHIFT");
        assertEquals("§eThunderstrike Mode: §aEnabled", vi.getActionBar());
        run("cmd Vi aswords trigger", "key Vi CTRL", "key Vi CTRL", "cmd Vi aswords cooldown");
        // CTRL likewise fires once, on the press, and turns the mode off.
        assertEquals("§eThunderstrike Mode: §cDisabled", vi.getActionBar());
    }
}
