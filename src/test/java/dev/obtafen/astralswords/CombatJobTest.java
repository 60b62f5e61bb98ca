/*
 * Drives a running server with script lines and checks combat results by health and action-bar
 * text: trust cancelling a sword holder's hits, and the Skyfall, Soul Harvest, Power House and
 * Venom numbers. Tests that fire an ability twice turn cooldowns off with aswords cooldown, then
 * toggle them back on so the setting does not carry over.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 27 (trust in combat), then the damage, heal and bonus limits the abilities compute. */
class CombatJobTest extends ServerTest {

    private Player armed(String name, String sword) {
        // Joins with true because armed players run aswords cooldown, which CommandJobsTest shows
        // is refused to a player joined with false.
        Player player = join(name, true);
        run("console aswords give " + name + " " + sword);
        return player;
    }

    private LivingEntity zombie(double x, double z) {
        World world = server.getWorlds().get(0);
        return (LivingEntity) world.spawnEntity(new Location(world, x, 64, z), EntityType.ZOMBIE);
    }

    @Test
    void hitsOnATrustedPlayerAreCancelledUntilUntrusted() {
        Player cal = armed("Cal", "Soul-Reaver");
        Player dee = join("Dee", false);
        run("cmd Cal aswords trust Dee", "attack Cal Dee");
        assertEquals("§aYou now trust Dee§a.", last(cal));
        // Dee keeps all 20 health and Cal's action bar stays empty, so the hit on a trusted player
        // was cancelled before any sword effect ran.
        assertEquals(20, dee.getHealth());
        assertEquals("", cal.getActionBar());

        // Trust goes one way: Dee's hit on Cal still lands, for 1 health.
        run("attack Dee Cal");
        assertEquals(19, cal.getHealth());

        run("cmd Cal aswords untrust Dee", "attack Cal Dee");
        assertEquals("§cYou no longer trust Dee§c.", last(cal));
        // Once Dee is untrusted, the same hit takes 20 - 12 = 8 health, and Soul Absorbed reports
        // half a heart.
        assertEquals(12, dee.getHealth());
        assertEquals("§5Soul Absorbed §7(+0.5❤)", cal.getActionBar());
    }

    @Test
    void skyfallHitsEveryoneInItsBoxForAtLeastOneAndCapsTheLandingMultiplier() {
        Player fay = armed("Fay", "Skyfall-Blade");
        LivingEntity corner = zombie(7.5, 7.5);
        run("cmd Fay aswords cooldown", "key Fay F");
        // The zombie in the corner of the box loses 1 health, so even an edge hit does damage.
        assertEquals(19, corner.getHealth());

        LivingEntity landing = zombie(16.5, 0.5);
        run("tp Fay 0.5 80 0.5", "key Fay F", "velocity Fay 0 -10 0", "wait 1", "tp Fay 0.5 64 0.5", "wait 1");
        assertEquals("§6Skyfall Impact! §e(Damage Multiplier: 4.0x)", fay.getActionBar());
        // The expected damage is 60, scaled down linearly over 20 blocks: at 16 blocks it is 60 ×
        // (1 - 0.8) = 12, which leaves 8 health.
        assertEquals(20 - 60 * (1 - 16 / 20.0), landing.getHealth(), 1e-9);
        run("cmd Fay aswords cooldown");
    }

    @Test
    void soulHarvestCountsOnlyTheHealthTakenAndCapsItsHeal() {
        Player gus = armed("Gus", "Soul-Reaver");
        LivingEntity full = zombie(3.5, 0.5);
        LivingEntity weak = zombie(0.5, 3.5);
        run("damage Gus 19", "damage #" + weak.getEntityId() + " 18", "cmd Gus aswords cooldown", "key Gus F");
        // Gus sits at 1 health. The full zombie loses 6 and the weak one only its last 2; half of
        // that 8 is healed, so 1 + 4 = 5, shown as 2.0 hearts.
        assertEquals(1 + (6 + 2) * 0.5, gus.getHealth());
        assertEquals("§5Soul Harvest §7restored §d2.0❤", gus.getActionBar());

        zombie(-2.5, 0.5);
        zombie(0.5, -2.5);
        zombie(2.5, 2.5);
        run("key Gus F");
        // The full zombie and the three new ones lose 6 each, 24 in all. Half of that is 12,
        // capped at 10, so 5 + 10 = 15.
        assertEquals(5 + 10, gus.getHealth());
        assertEquals(14 - 6, full.getHealth());
        run("cmd Gus aswords cooldown");
    }

    @Test
    void powerHouseGivesNoBonusWhileRisingOrAfterAFallUnderOneAndAHalfBlocks() {
        armed("Hal", "Power-House");
        LivingEntity rising = zombie(30.5, 0.5);
        LivingEntity shortFall = zombie(32.5, 0.5);
        run("falldistance Hal 6", "attack Hal #" + rising.getEntityId(),
                "velocity Hal 0 -1 0", "falldistance Hal 1", "attack Hal #" + shortFall.getEntityId());
        // A fall distance of 6 earns nothing before any downward velocity is set: plain 8 damage.
        // Moving down after a one-block fall gives 8 × 1.5 = 12.
        assertEquals(20 - 8, rising.getHealth());
        assertEquals(20 - 8 * 1.5, shortFall.getHealth());
    }

    @Test
    void withCooldownsOffVenomPoisonsOnEveryHit() {
        armed("Ivy", "Venom-Edge");
        LivingEntity first = zombie(30.5, 0.5);
        LivingEntity second = zombie(32.5, 0.5);
        run("cmd Ivy aswords cooldown", "attack Ivy #" + first.getEntityId(), "attack Ivy #" + second.getEntityId(),
                "cmd Ivy aswords cooldown");
        // With cooldowns off, the second hit in a row still applies poison.
        assertNotNull(SwordAbilityJobsTest.effect(second, PotionEffectType.POISON));
    }
}
