/*
 * Plays each sword's ability and passives through console lines. It then checks the resulting
 * health, velocity, potion effects, visibility and action bar. Each test arms an op holder and a
 * trusted player through armed, and places players and zombies at chosen distances. It then
 * presses the trigger, F unless a test sets another key, and asserts the numbers the ability
 * gives. Trusted players stand inside each radius to show they are spared, and targets just
 * outside show where each reach ends. Health is counted in half-hearts out of 20.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/**
 * Jobs 18 to 26 and 32: each sword's ability and passives, played from the console. The holder
 * stands at the spawn (0.5 64 0.5) looking along +z; the players named second are trusted by the
 * holder.
 */
class SwordAbilityJobsTest extends ServerTest {

    /**
     * The trusted player joins without op, and the trust is set before the sword is given.
     */
    private Player armed(String name, String sword, String trusted) {
        Player holder = join(name, true);
        join(trusted, false);
        run("cmd " + name + " aswords trust " + trusted, "console aswords give " + name + " " + sword);
        return holder;
    }

    /**
     * Places the player at ground level, y 64, at the given x and z.
     */
    private Player player(String name, double x, double z) {
        Player player = join(name, false);
        run("tp " + name + " " + x + " 64 " + z);
        return player;
    }

    /**
     * Spawns the zombie in the first world at the same ground level as the players.
     */
    private LivingEntity zombie(double x, double z) {
        World world = server.getWorlds().get(0);
        return (LivingEntity) world.spawnEntity(new Location(world, x, 64, z), EntityType.ZOMBIE);
    }

    /** "amplifier x duration" of the entity's effect of that type, or null. */
    static String effect(LivingEntity entity, PotionEffectType type) {
        // Gives the amplifier, then the duration in ticks. For example, Poison with amplifier 1
        // lasting 200 ticks reads "1x200".
        return entity.getActivePotionEffects().stream().filter(e -> e.getType() == type)
                .map(e -> e.getAmplifier() + "x" + e.getDuration()).findFirst().orElse(null);
    }

    @Test
    void skyfallExplodesAndLaunchesFromTheGroundAndExplodesOnLandingFromTheAir() {
        Player sam = armed("Sam", "Skyfall-Blade", "Sal");
        run("tp Sal 3.5 64 0.5");
        Player sid = player("Sid", 0.5, 6.5);
        LivingEntity near = zombie(6.5, 0.5);
        LivingEntity far = zombie(20.5, 0.5);

        run("key Sam F");
        assertEquals("§6Skyfall Launch!", sam.getActionBar());
        assertEquals(2.5, sam.getVelocity().getY());
        // Sid is 6 blocks from the holder. The 15 damage falls to zero at 8 blocks, so he takes
        // 15*(1-6/8)=3.75 and keeps 16.25.
        assertEquals(20 - 15 * (1 - 6 / 8.0), sid.getHealth(), 1e-9);
        assertEquals(1.5, sid.getVelocity().getZ(), 1e-9);
        // The near zombie is also 6 blocks away, along x, so it takes the same damage. The far
        // one, at 20 blocks, is outside the radius.
        assertEquals(sid.getHealth(), near.getHealth(), 1e-9);
        assertEquals(20, far.getHealth());

        run("fall Sam 10");
        // A 10-block fall after the launch costs the holder nothing.
        assertEquals(20, sam.getHealth());

        // With cooldowns off, a second use in the air keeps the one flight and its one landing.
        run("cmd Sam aswords cooldown", "tp Sid 40 64 40", "tp Sam 0.5 70 0.5", "key Sam F", "wait 2", "key Sam F");
        assertEquals(2.5, sam.getVelocity().getY());
        LivingEntity landing = zombie(10.5, 0.5);
        run("velocity Sam 0 -3 0", "wait 2");
        // Moving down is not yet a landing, so the zombie 10 blocks away is untouched.
        assertEquals(20, landing.getHealth());
        // Captures standard output during the landing to assert that no scheduled task printed an
        // exception. The finally block restores System.out even if a command throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // The teleport to the ground is the landing, and the last command turns Sam's
            // cooldowns back on.
            run("tp Sam 0.5 64 0.5", "wait 3", "cmd Sam aswords cooldown");
        } finally {
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("generated an exception"), printed.toString());
        assertEquals("§6Skyfall Impact! §e(Damage Multiplier: 2.5x)", sam.getActionBar());
        // The impact deals 15*2.5=37.5, falling to zero at 14 blocks. The zombie at 10 blocks
        // therefore loses 37.5*(4/14)≈10.71 and keeps about 9.29.
        assertEquals(20 - 37.5 * (1 - 10 / 14.0), landing.getHealth(), 1e-9);
        // Sal is trusted and stands 3 blocks away, yet is spared.
        assertEquals(20, server.getPlayer("Sal").getHealth());
    }

    @Test
    void thunderstrikeModeCallsLightningThatSparesItsHolder() throws Exception {
        Player tom = armed("Tom", "Thunderstrike", "Ted");
        run("key Tom F", "key Tom F");
        assertEquals("§eThunderstrike Mode: §aEnabled", tom.getActionBar());
        // A hit deals 8; one bolt adds 5 and the extra damage. Two or more bolts kill the zombie.
        for (double extra : new double[] {1.0, 1.5}) {
            // "storm on" makes the extra damage 1.5 instead of 1.0.
            run("storm " + (extra > 1 ? "on" : "off"));
            double left = 12;
            // Bolts are random, so fresh zombies are hit, up to 80 tries, until exactly one bolt
            // lands. A result of 12 means no bolt struck, only the hit's 8, and 0 or less means
            // two or more bolts struck.
            for (int tries = 0; tries < 80 && (left == 12 || left <= 0); tries++) {
                LivingEntity zombie = zombie(2.5, 0.5);
                run("attack Tom #" + zombie.getEntityId());
                left = zombie.isDead() ? 0 : zombie.getHealth();
                // Removes each try's zombie, so only one stands at a time.
                zombie.remove();
            }
            // Clear weather leaves 20-8-5-1=6, and a storm leaves 5.5.
            assertEquals(20 - 8 - 5 - extra, left, 1e-9);
        }
        // The holder takes no damage from its own bolts.
        assertEquals(20, tom.getHealth());

        Thread.sleep(1000);
        run("key Tom F");
        assertEquals("§eThunderstrike Mode: §cDisabled", tom.getActionBar());
        LivingEntity zombie = zombie(2.5, 0.5);
        run("attack Tom #" + zombie.getEntityId());
        // With the mode off only the hit's 8 lands, leaving 20-8=12.
        assertEquals(12, zombie.getHealth());
    }

    @Test
    void venomEdgePoisonsAndSlowsNearbyFoesAndPoisonsOnHitOncePer20Seconds() {
        Player val = armed("Val", "Venom-Edge", "Vic");
        run("tp Vic 3.5 64 0.5");
        Player vin = player("Vin", 0.5, 4.5);
        // This zombie is sqrt(4²+3²)=5 blocks from the holder and Vin is 4, so both are in range.
        // The far zombie, at 12, is not.
        LivingEntity near = zombie(4.5, 3.5);
        LivingEntity far = zombie(12.5, 0.5);

        run("key Val F");
        assertEquals("§2Venom Edge's poison spreads to nearby foes!", val.getActionBar());
        for (LivingEntity foe : new LivingEntity[] {vin, near}) {
            // Each foe gets Poison with amplifier 1 for 200 ticks and Slowness with amplifier 0
            // for 60 ticks.
            assertEquals("1x200", effect(foe, PotionEffectType.POISON));
            assertEquals("0x60", effect(foe, PotionEffectType.SLOWNESS));
        }
        // Vic is trusted and in range, yet stays unpoisoned.
        assertNull(effect(server.getPlayer("Vic"), PotionEffectType.POISON));
        assertNull(effect(far, PotionEffectType.POISON));

        run("attack Val #" + far.getEntityId());
        assertEquals("§2Venom Edge effect applied!", val.getActionBar());
        // The hit applies Poison with amplifier 1 for 100 ticks.
        assertEquals("1x100", effect(far, PotionEffectType.POISON));
        LivingEntity next = zombie(12.5, 2.5);
        run("attack Val #" + next.getEntityId());
        // A second hit right after, on a fresh zombie, applies nothing, because the on-hit poison
        // works once per 20 seconds.
        assertNull(effect(next, PotionEffectType.POISON));
    }

    @Test
    void eclipseBladeBlindsWithinSixBlocksHidesItsHolderAndHitsHarderInTheDark() {
        Player eve = armed("Eve", "Eclipse-Blade", "Ed");
        Player ed = server.getPlayer("Ed");
        run("tp Ed 3.5 64 0.5");
        Player eli = player("Eli", 0.5, 6.5);
        // Eli, at 6 blocks, is inside the six-block reach. Ema, at 6.5, is just outside it.
        Player ema = player("Ema", 0.5, 7);

        run("key Eve F");
        assertEquals("§5Eclipse Blade: §aBlindness applied to enemies", eve.getActionBar());
        assertEquals("0x60", effect(eli, PotionEffectType.BLINDNESS));
        // Ed is trusted and is not blinded.
        assertNull(effect(ed, PotionEffectType.BLINDNESS));
        assertNull(effect(ema, PotionEffectType.BLINDNESS));

        run("wait 20");
        // After 20 ticks the holder is hidden from everyone, trusted players included.
        assertFalse(ed.canSee(eve) || eli.canSee(eve));
        run("hold Eve 1");
        // Switching to slot 1 means the sword is no longer held, so the holder is shown. Going
        // back to slot 0 hides them again.
        assertTrue(ed.canSee(eve) && eli.canSee(eve));
        run("hold Eve 0");
        assertFalse(ema.canSee(eve));
        run("key Eve Q");
        // Dropping the sword with Q shows the holder.
        assertTrue(ema.canSee(eve));

        Item sword = (Item) eve.getWorld().getEntities().stream().filter(e -> e instanceof Item).findFirst().get();
        LivingEntity zombie = zombie(30.5, 0.5);
        run("pickup Eve #" + sword.getEntityId(), "attack Eve #" + zombie.getEntityId());
        // The zombie 30 blocks away takes a plain 8 at normal light, leaving 20-8=12.
        assertEquals(12, zombie.getHealth());
        run("light 7", "attack Eve #" + zombie.getEntityId());
        // At light level 7 the hit is multiplied by 1.2, so it deals 9.6 and leaves 2.4.
        assertEquals(12 - 8 * 1.2, zombie.getHealth(), 1e-9);
    }

    @Test
    void soulReaverHarvestsNearbySoulsAndHealsOnHit() {
        Player ray = armed("Ray", "Soul-Reaver", "Rex");
        // The 15 damage brings Ray down to 5 health, so the healing can show.
        run("tp Rex 3.5 64 0.5", "damage Ray 15");
        Player rob = player("Rob", 0.5, 4.5);
        LivingEntity near = zombie(4.5, 3.5);
        LivingEntity far = zombie(12.5, 0.5);

        run("key Ray F");
        // Rob, at 4 blocks, and the zombie at 5 lose 6 each. The zombie at 12 and trusted Rex lose
        // nothing.
        assertEquals(14, rob.getHealth());
        assertEquals(14, near.getHealth());
        assertEquals(20, far.getHealth());
        assertEquals(20, server.getPlayer("Rex").getHealth());
        // Ray heals half of the 12 drained, going from 5 to 11, which the bar shows as 3.0 hearts.
        assertEquals(5 + 12 * 0.5, ray.getHealth());
        assertEquals("§5Soul Harvest §7restored §d3.0❤", ray.getActionBar());

        run("attack Ray #" + far.getEntityId());
        // A plain hit heals 1, half a heart, taking Ray from 11 to 12.
        assertEquals(12, ray.getHealth());
        assertEquals("§5Soul Absorbed §7(+0.5❤)", ray.getActionBar());
        run("attack Ray #" + far.getEntityId() + " falling");
        // A falling hit heals 3, 1.5 hearts, taking Ray from 12 to 15.
        assertEquals(15, ray.getHealth());
        assertEquals("§5Soul Absorbed §7(+1.5❤)", ray.getActionBar());
    }

    @Test
    void phoenixTalonFireballExplodesDamagesAndBurnsAndGivesFireResistance() {
        Player pia = armed("Pia", "Phoenix-Talon", "Pat");
        run("wait 20");
        // After 20 ticks with Phoenix Talon, fire resistance has amplifier 0 and the largest int
        // duration.
        assertEquals("0x" + Integer.MAX_VALUE, effect(pia, PotionEffectType.FIRE_RESISTANCE));

        // Just past the blasts' reach (6.9 blocks), yet inside the ability's 5-block box.
        run("tp Pat 15.3 64 15.3");
        // The foe is 5.2 blocks from the blast on each axis, the same offset as Pat but on the
        // other side. So trust alone keeps Pat unharmed.
        LivingEntity foe = zombie(25.7, 25.7);
        LivingEntity far = zombie(30.5, 20.5);
        run("key Pia F");
        assertTrue(pia.getWorld().getEntities().stream().anyMatch(e -> e instanceof Fireball));
        // The fireball lands at 20.5 64 20.5, and one tick lets the explosion and the fire take
        // effect.
        run("fireball hit 20.5 64 20.5", "wait 1");
        assertEquals(12, foe.getHealth());
        assertTrue(foe.getFireTicks() > 90);
        // The zombie 10 blocks from the blast along x is untouched.
        assertEquals(20, far.getHealth());
        assertEquals(20, server.getPlayer("Pat").getHealth());
        assertEquals(0, server.getPlayer("Pat").getFireTicks());

        // A refused pickup of a Windblade grants nothing; a held Windblade trades fire resistance for Speed II.
        run("console aswords give Pat Windblade", "key Pat Q");
        Item blade = (Item) pia.getWorld().getEntities().stream().filter(e -> e instanceof Item).findFirst().get();
        // Pia, holding Phoenix Talon, is moved to the dropped Windblade, and her pickup is
        // refused.
        run("tp Pia 15.3 64 15.3", "pickup Pia #" + blade.getEntityId(), "wait 20");
        assertNull(effect(pia, PotionEffectType.SPEED));
        run("console aswords give Pia Windblade", "hold Pia 1");
        assertNull(effect(pia, PotionEffectType.FIRE_RESISTANCE));
        // Holding the Windblade in slot 1 removes fire resistance and gives Speed with amplifier 1
        // and the largest int duration.
        assertEquals("1x" + Integer.MAX_VALUE, effect(pia, PotionEffectType.SPEED));
    }

    @Test
    void wardensOathBoomsAheadWithFalloffAndMakesUntrustedPlayersNearbyGlow() {
        Player wes = armed("Wes", "Warden's-Oath", "Wyn");
        run("tp Wyn 1.5 64 5.5");
        // Wil stands 6 blocks to the side, outside the forward boom.
        Player wil = player("Wil", -5.5, 0.5);
        Player wax = player("Wax", 0.5, 30.5);
        LivingEntity nearer = zombie(0.5, 10.5);
        LivingEntity farther = zombie(0.5, 13.5);
        LivingEntity behind = zombie(0.5, -4.5);
        // Zombies at 10 and 13 blocks ahead, 5 behind and 20 ahead test the boom's reach and
        // direction.
        LivingEntity beyond = zombie(0.5, 20.5);

        run("key Wes F");
        assertEquals("§bSonic Boom unleashed!", wes.getActionBar());
        // The zombie 13 blocks ahead takes 30*0.4=12 and keeps 8.
        assertEquals(20 - 30 * 0.4, farther.getHealth(), 1e-9);
        // The nearer zombie takes more damage and is pushed harder along +z.
        assertTrue(nearer.getHealth() < farther.getHealth());
        assertTrue(nearer.getVelocity().getZ() > farther.getVelocity().getZ());
        assertTrue(farther.getVelocity().getZ() > 0 && farther.getVelocity().getY() > 0);
        assertEquals(20, behind.getHealth());
        assertEquals(20, beyond.getHealth());
        assertEquals(20, server.getPlayer("Wyn").getHealth());
        assertEquals(20, wil.getHealth());

        run("wait 20");
        // After 20 ticks untrusted Wil glows. Trusted Wyn does not glow, and neither does Wax, 30
        // blocks away.
        assertNotNull(effect(wil, PotionEffectType.GLOWING));
        assertNull(effect(server.getPlayer("Wyn"), PotionEffectType.GLOWING));
        assertNull(effect(wax, PotionEffectType.GLOWING));
    }

    @Test
    void windbladeDashesAndGivesSpeedTwoWhileHeld() {
        Player wendy = armed("Wendy", "Windblade", "Walt");
        run("key Wendy F", "wait 20");
        // The dash sets a velocity of 0.5 upward and 1.5 forward along +z.
        assertEquals(0.5, wendy.getVelocity().getY());
        assertEquals(1.5, wendy.getVelocity().getZ());
        assertEquals("1x" + Integer.MAX_VALUE, effect(wendy, PotionEffectType.SPEED));
        run("hold Wendy 1");
        // Switching to slot 1 takes Speed II away.
        assertNull(effect(wendy, PotionEffectType.SPEED));

        // Swapping hands (F set free) changes the held sword with no slot change; each effect leaves with its sword.
        run("cmd Wendy aswords trigger", "key Wendy SHIFT", "hold Wendy 0", "key Wendy F",
                "console aswords give Wendy Phoenix-Talon", "wait 20", "key Wendy F", "wait 20", "hold Wendy 1", "wait 20");
        assertNull(effect(wendy, PotionEffectType.FIRE_RESISTANCE));
        assertNull(effect(wendy, PotionEffectType.SPEED));
    }

    @Test
    void powerHouseStrikesTheGroundWithin15BlocksAndFallingHitsDealBonusDamage() {
        Player pam = armed("Pam", "Power-House", "Pax");
        run("tp Pax 3.5 64 0.5");
        Player pip = player("Pip", 0.5, 14.5);
        LivingEntity near = zombie(10.5, 10.5);
        LivingEntity far = zombie(20.5, 0.5);

        run("key Pam F");
        assertEquals("§6Ground Strike §aactivated!", pam.getActionBar());
        // Pip, at 14 blocks, loses 6 and is thrown upward at 4.8.
        assertEquals(14, pip.getHealth());
        assertEquals(4.8, pip.getVelocity().getY(), 1e-9);
        // The zombie at 10.5, 10.5 is sqrt(10²+10²)≈14.1 blocks away, inside 15. The one at 20 is
        // not.
        assertEquals(14, near.getHealth());
        assertEquals(20, far.getHealth());
        assertEquals(20, server.getPlayer("Pax").getHealth());

        // A fall distance of 6 together with a downward velocity makes the hit count as a falling
        // one.
        run("falldistance Pam 6", "velocity Pam 0 -1 0", "attack Pam #" + far.getEntityId());
        // The hit's 8 is multiplied by 1.5 and another 6 is added, leaving 20-12-6=2.
        assertEquals(20 - 8 * 1.5 - 6, far.getHealth());
    }

    @Test
    void hiddenHoldersStayHiddenFromJoinersAndQuittersAreShownAndTheirCountdownCleared() {
        Player jo = armed("Jo", "Eclipse-Blade", "Kim");
        run("key Jo F", "wait 20");
        // After 20 ticks the action bar shows Eclipse Blade's countdown.
        assertTrue(jo.getActionBar().startsWith("§6Eclipse Blade §7["));
        Player lu = join("Lu", false);
        // Lu joins after the holder hid and does not see Jo either.
        assertFalse(lu.canSee(jo) || server.getPlayer("Kim").canSee(jo));

        run("quit Jo", "wait 1");
        assertTrue(lu.canSee(jo) && server.getPlayer("Kim").canSee(jo));
        // Quitting clears the countdown, leaving an empty action bar.
        assertEquals("", jo.getActionBar());
    }
}
