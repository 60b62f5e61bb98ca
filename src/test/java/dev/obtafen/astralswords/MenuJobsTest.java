/*
 * Drives the recipes and craftable menus with console lines, the way players would. It checks each
 * menu's title, its listed names and the items in its slots. Both tests open a sword's recipe from
 * a menu, click its back button and check that they land on the menu the recipe came from.
 * Crafting flags stay set for the whole JVM, so a test that turns one off turns it back on in a
 * finally block.
 */
package dev.obtafen.astralswords;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.obtafen.astralswords.models.CelestialSword;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 4 and 5: the recipes menu and the craftable pages, each leading to a recipe and back. */
class MenuJobsTest extends JobTest {

    @Test
    void recipesListsTheSwordsOnAndShowsARecipeWithBack() {
        Player rita = join("RecipeRita", false);
        // With Thunderstrike's crafting off it is left out of the recipes list, which then holds
        // the other eight swords.
        run("console aswords craft Thunderstrike off");
        try {
            run("cmd RecipeRita aswords recipes");
            assertEquals("Astral Swords Recipes", title(rita));
            assertEquals(List.of("Skyfall Blade", "Venom Edge", "Eclipse Blade", "Soul Reaver", "Phoenix Talon",
                    "Warden's Oath", "Windblade", "Power House"), shown(rita));

            // Slot 1 holds the second listed sword, Venom Edge.
            run("click RecipeRita 1");
            assertEquals("Venom Edge Recipe", title(rita));
            Material[] recipe = CelestialSword.VENOM_EDGE.getRecipe();
            for (int i = 0; i < 9; i++) {
                // Maps recipe index i of the 3x3 grid onto a chest nine slots wide. For example,
                // i=4 goes to 1*9+1=10 and i=8 goes to 2*9+2=20, so the grid sits in the top-left
                // corner.
                assertEquals(recipe[i], top(rita).getItem(i / 3 * 9 + i % 3).getType());
            }
            assertEquals(List.of("Venom Edge", "← Back to Swords"), shown(rita));

            // Nothing comes out of a menu, not even its sword.
            run("click RecipeRita 14");
            // After the click the cursor is empty and the sword is still in slot 14.
            assertNull(rita.getOpenInventory().getCursor());
            assertEquals(Material.NETHERITE_SWORD, top(rita).getItem(14).getType());

            // Slot 26 holds the back button, which returns to the recipes list.
            run("click RecipeRita 26");
            assertEquals("Astral Swords Recipes", title(rita));
        } finally {
            run("console aswords craft Thunderstrike on");
        }
    }

    @Test
    void craftableTurnsPagesAndItsRecipeLeadsBackToIt() {
        Player carl = join("CraftyCarl", false);
        run("cmd CraftyCarl aswords craftable");
        assertEquals("Available Astral Swords (Page 1)", title(carl));
        assertEquals(List.of("Craftable Astral Swords", "How to Craft", "Skyfall Blade", "Thunderstrike", "Venom Edge",
                "Eclipse Blade", "Soul Reaver", "Phoenix Talon", "Warden's Oath", "Page 1 of 2", "Next Page →"),
                shown(carl));

        // Page 1 lists seven of the nine swords. Slot 26 turns to page 2, which lists the other
        // two.
        run("click CraftyCarl 26");
        assertEquals(List.of("Craftable Astral Swords", "How to Craft", "Windblade", "Power House", "← Previous Page",
                "Page 2 of 2"), shown(carl));
        // Slot 18 goes back to page 1, where slot 12 opens Venom Edge's recipe.
        run("click CraftyCarl 18", "click CraftyCarl 12");
        assertEquals("Venom Edge Recipe", title(carl));
        // A recipe opened from the craftable pages leads back to page 1, not to the recipes menu.
        run("click CraftyCarl 26");
        assertEquals("Available Astral Swords (Page 1)", title(carl));

        // Seven swords on fit one page: no page buttons.
        run("console aswords craft Skyfall-Blade off", "console aswords craft Venom-Edge off");
        try {
            run("cmd CraftyCarl aswords craftable");
            assertEquals(List.of("Craftable Astral Swords", "How to Craft", "Thunderstrike", "Eclipse Blade",
                    "Soul Reaver", "Phoenix Talon", "Warden's Oath", "Windblade", "Power House"), shown(carl));
        } finally {
            run("console aswords craft Skyfall-Blade on", "console aswords craft Venom-Edge on");
        }
    }
}
