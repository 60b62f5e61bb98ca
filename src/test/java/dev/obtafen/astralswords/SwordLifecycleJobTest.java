/*
 * Follows a tracked sword through being dropped, picked up, lost at death, lost on the ground and
 * merged, reading the plug-in's tracking data after each step. It also walks through the chooser
 * offered when a player finds a second sword. Tracking keeps one global entry per sword type and
 * one entry under each owner's UUID. The tests check when each entry is written, kept or removed.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.obtafen.astralswords.gui.SwordSelectionGUI;
import dev.obtafen.astralswords.models.CelestialSword;

import java.util.List;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.ItemMergeEvent;
import org.junit.jupiter.api.Test;

/** Job 28, a sword's life cycle, and job 29, finding a second sword. */
class SwordLifecycleJobTest extends JobTest {

    /**
     * Returns every item entity in the first world, as a fresh list on each call.
     */
    private List<Item> items() {
        return server.getWorlds().get(0).getEntities().stream()
                .filter(Item.class::isInstance).map(Item.class::cast).toList();
    }

    private static String held(Player player) {
        // Reads the main-hand item's display name as plain text, without its formatting.
        return PlainTextComponentSerializer.plainText().serialize(player.getInventory().getItemInMainHand().getItemMeta().displayName());
    }

    @Test
    void theOwnersDropReleasesItAPickupClaimsItAndADyingOwnerIsTold() {
        Player dora = join("DropDora", false);
        Player pete = join("PickPete", false);
        Player hank = join("HeldHank", false);
        workbench("DropDora", CelestialSword.SKYFALL_BLADE);
        // A shift-click on slot 0 takes the crafted sword, and Q drops it.
        run("click DropDora 0 shift", "key DropDora Q");
        assertEquals("§cYou dropped your Skyfall Blade§c. Anyone can now pick it up.", last(dora));
        // The drop removes the owner's entry but keeps the global entry, so the type stays taken.
        assertFalse(swordData().contains("players." + dora.getUniqueId()));
        assertTrue(swordData().contains("global.SKYFALL_BLADE"));

        run("pickup PickPete #new");
        assertEquals("§aYou have claimed the Skyfall Blade§a!", last(pete));
        // Claiming the sword copies the global id into the new owner's entry.
        assertEquals(swordData().getString("global.SKYFALL_BLADE"),
                swordData().getString("players." + pete.getUniqueId() + ".SKYFALL_BLADE"));

        // A player holding a sword leaves another on the ground; a drop of an untracked sword releases nothing.
        run("console aswords give HeldHank Windblade", "key PickPete Q");
        String skyfall = newestItem();
        run("pickup HeldHank " + skyfall);
        // The pickup is refused and the sword stays on the ground as the only item there.
        assertTrue(hank.getMessages().contains("§cYou cannot hold more than one Celestial Sword at a time."));
        assertEquals(1, items().size());
        run("key HeldHank Q");
        assertFalse(hank.getMessages().stream().anyMatch(line -> line.contains("You dropped")));

        run("pickup PickPete " + skyfall, "damage PickPete 100");
        // Death drops the sword and tells the owner that it can be reclaimed.
        assertEquals("§cYou dropped your Skyfall Blade§c. You can reclaim it if you find it!", last(pete));
    }

    @Test
    void everyLossOfAGroundSwordFreesItsType() {
        Player liz = join("LossLiz", false);
        run("console aswords give LossLiz Skyfall-Blade", "key LossLiz Q", "pickup LossLiz #new",
                "item LossLiz 50 64 0", "damage #new 1");
        assertTrue(swordData().contains("global.SKYFALL_BLADE"), "damage below the item's health");

        String[][] losses = {{"despawn %s", "despawned naturally"}, {"damage %s 5", "destroyed by custom"},
            {"damage %s 1 VOID", "destroyed by void"}, {"burn %s|wait 45", "destroyed by fire"},
            {"explode %s|wait 6", "destroyed by entity_explosion"}};
        // Each loss happens 100 blocks further along x, from 100 to 500, so the copies stay apart.
        int x = 100;
        for (String[] loss : losses) {
            // The copy on the ground carries the id the owner's claim wrote.
            run("key LossLiz Q", "pickup LossLiz #new", "item LossLiz " + x + " 64 0");
            assertTrue(swordData().contains("global.SKYFALL_BLADE"));
            String item = newestItem();
            // A "|" separates the console lines of one loss, such as burning the item and then
            // waiting 45 ticks.
            for (String line : loss[0].split("\\|")) {
                run(String.format(line, item));
            }
            assertEquals("§cYour Skyfall Blade has been destroyed (" + loss[1] + ").", last(liz), loss[0]);
            // Every kind of loss frees the type, and afterwards the craftable menu lists it again.
            assertFalse(swordData().contains("global.SKYFALL_BLADE"), loss[0]);
            x += 100;
        }
        run("cmd LossLiz aswords craftable");
        assertTrue(shown(liz).contains("Skyfall Blade"));

        // Picked up while burning, or lying in a chunk that stays unloaded, a sword is not lost.
        join("LossLou", false);
        run("close LossLiz", "key LossLiz Q", "pickup LossLiz #new", "item LossLiz 900 64 0");
        String copy = newestItem();
        // Lou picks up the burning copy before the fire ends it, so the type is still taken 41
        // ticks later.
        run("burn " + copy, "pickup LossLou " + copy, "wait 41");
        assertTrue(swordData().contains("global.SKYFALL_BLADE"), "picked up while burning");
        // The chunk of the dropped copy is unloaded, and the type is still taken after 201 ticks.
        run("key LossLou Q", "unload #new", "wait 201");
        assertTrue(swordData().contains("global.SKYFALL_BLADE"), "in a chunk that stays unloaded");
    }

    @Test
    void swordsNeverMergeOtherItemsDo() {
        run("join MergeMo", "console aswords give MergeMo Skyfall-Blade", "item MergeMo", "item MergeMo");
        // Fires a merge event between the two sword copies directly and expects it to be
        // cancelled.
        ItemMergeEvent merge = new ItemMergeEvent(items().get(0), items().get(1));
        server.getPluginManager().callEvent(merge);
        assertTrue(merge.isCancelled());

        run("item paper 9 64 9", "item paper 9 64 9");
        // The two papers merge into one, so three items remain: the two swords and the paper
        // stack.
        assertEquals(3, items().size());
    }

    @Test
    void aSecondSwordCanBeKeptOrTakenThroughTheChooser() {
        Player sid = join("SelSid", false);
        join("SelSal", false);
        // With nothing pending, select only answers with an error.
        run("cmd SelSid cswords select");
        assertEquals("§cThere is no sword selection pending.", last(sid));

        run("console aswords give SelSid Windblade", "console aswords give SelSal Skyfall-Blade", "key SelSal Q");
        run("pickup SelSid #new");
        // Picking up a second sword while holding one sends a clickable link to the chooser.
        assertTrue(sid.getMessages().contains("§a§l[Choose Which Sword to Keep] {click: run /cswords select}"));

        // Slot 11 keeps the current sword, and the found sword stays on the ground.
        run("cmd SelSid cswords select", "click SelSid 11");
        assertEquals("§aYou chose to keep your current sword.", last(sid));
        assertEquals("Windblade", held(sid));
        assertEquals(1, items().size());

        run("cmd SelSid cswords select");
        assertEquals("Choose Your Sword", title(sid));
        assertTrue(SwordSelectionGUI.hasPendingSelection(sid));
        run("close SelSid");
        // Closing the chooser clears the pending selection.
        assertFalse(SwordSelectionGUI.hasPendingSelection(sid));

        run("cmd SelSid cswords select", "click SelSid 15");
        assertEquals("Skyfall Blade", held(sid));
        assertEquals(List.of(), items());
        // Slot 15 takes the found sword into the main hand, after which the ground holds no items
        // and slot 1 is empty.
        assertNull(sid.getInventory().getItem(1));
        run("cmd SelSid cswords select");
        // Taking a sword ends the selection.
        assertEquals("§cThere is no sword selection pending.", last(sid));
    }
}
