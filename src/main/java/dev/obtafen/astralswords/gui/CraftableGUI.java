package dev.obtafen.astralswords.gui;

import dev.obtafen.astralswords.models.CelestialSword;
import dev.obtafen.astralswords.tracking.SwordTracker;
import dev.obtafen.astralswords.utils.GUIUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * GUI for displaying craftable Astral Swords with pagination support
 */
public class CraftableGUI {

    // GUI title
    public static final String CRAFTABLE_GUI_TITLE = "Available Astral Swords";
    
    // Maximum number of items per page
    private static final int ITEMS_PER_PAGE = 7;
    
    // Maps player to their current page
    private static final Map<Player, Integer> playerPages = new HashMap<>();

    /**
     * Opens the craftable swords GUI with pagination
     *
     * @param player The player to open the GUI for
     * @param swordTracker The sword tracker to check crafting availability
     */
    public static void openCraftableGUI(Player player, SwordTracker swordTracker) {
        // Get craftable swords
        List<CelestialSword> craftableSwords = Arrays.stream(CelestialSword.values())
                .filter(sword -> sword.isCraftingEnabled())
                .filter(sword -> !swordTracker.isSwordCraftedGlobally(sword))
                .collect(Collectors.toList());
        
        // Set default page to 0
        playerPages.put(player, 0);
        
        // Open the first page
        openCraftableGUIPage(player, swordTracker, craftableSwords, 0);
    }
    
    /**
     * Opens a specific page of the craftable swords GUI
     * 
     * @param player The player to open the GUI for
     * @param swordTracker The sword tracker to check crafting availability
     * @param craftableSwords List of craftable swords
     * @param page The page number to display (0-based)
     */
    public static void openCraftableGUIPage(Player player, SwordTracker swordTracker, List<CelestialSword> craftableSwords, int page) {
        // Fixed inventory size
        int size = 27; // 3 rows
        
        // Create the inventory
        String title = craftableSwords.isEmpty() ? "No Craftable Swords Available" : CRAFTABLE_GUI_TITLE + " (Page " + (page + 1) + ")";
        // The title carries the 1-based page number, so page 0 shows "(Page 1)". When the list is
        // empty it switches to a fixed text instead.
        Inventory gui = Bukkit.createInventory(null, size, Component.text(title));

        // Calculate pagination
        int totalPages = (int) Math.ceil((double) craftableSwords.size() / ITEMS_PER_PAGE);
        // Example: 15 swords give ceil(15 / 7) = 3 pages. An empty list gives 0, which is raised
        // to 1 so it counts as a single page and no navigation buttons are drawn.
        if (totalPages == 0) totalPages = 1; // Ensure at least 1 page
        
        // Add information item at the top
        ItemStack infoItem = createInfoItem(craftableSwords.size());
        // The count is the size of the whole list, not the number shown on this page.
        gui.setItem(0, infoItem);
        
        // Calculate start and end indices for this page
        int startIndex = page * ITEMS_PER_PAGE;
        // Clamped for the last page: with 15 swords, page 2 runs from index 14 to 15 and fills one
        // slot. For a page past the end, endIndex falls below startIndex and the loop adds
        // nothing.
        int endIndex = Math.min(startIndex + ITEMS_PER_PAGE, craftableSwords.size());
        
        // Add craftable swords for this page
        int[] slots = {10, 11, 12, 13, 14, 15, 16}; // Slots used for the swords
        // Slots 10 to 16 are the middle row without its first and last columns. ITEMS_PER_PAGE has
        // to match the length of the slots array, because the check below drops any sword past the
        // seventh.
        for (int i = startIndex; i < endIndex; i++) {
            int slotIndex = i - startIndex;
            if (slotIndex < slots.length) {
                CelestialSword sword = craftableSwords.get(i);
                ItemStack swordItem = createEnhancedSwordItem(sword, true);
                gui.setItem(slots[slotIndex], swordItem);
            }
        }
        
        // Add navigation buttons if needed
        if (totalPages > 1) {
            // Previous page button
            if (page > 0) {
                // Slots 18 and 26 are the ones handleNavigation reacts to, so they have to move
                // together with it.
                ItemStack prevItem = createNavigationItem(Material.ARROW, "\u00a7e\u2190 Previous Page");
                gui.setItem(18, prevItem); // Bottom left
            }
            
            // Next page button
            if (page < totalPages - 1) {
                ItemStack nextItem = createNavigationItem(Material.ARROW, "\u00a7eNext Page \u2192");
                gui.setItem(26, nextItem); // Bottom right
            }
            
            // Page indicator
            ItemStack pageIndicator = createNavigationItem(Material.PAPER, "\u00a7ePage " + (page + 1) + " of " + totalPages);
            // The indicator is drawn only when there is more than one page.
            gui.setItem(22, pageIndicator); // Bottom center
        }
        
        // Add a help item in the top right
        ItemStack helpItem = createNavigationItem(Material.BOOK, "\u00a76How to Craft");
        ItemMeta helpMeta = helpItem.getItemMeta();
        if (helpMeta != null) {
            
            List<Component> helpLore = new ArrayList<>();
            helpLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77Click on a sword to see its recipe"));
            helpLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77Craft the sword using the shown materials"));
            helpLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77Each sword can only be crafted once on the server"));
            
            helpMeta.lore(helpLore);
            helpItem.setItemMeta(helpMeta);
        }
        // The help item appears on every page, including the empty one.
        gui.setItem(8, helpItem); // Top right

        // Store the current page for this player
        playerPages.put(player, page);

        // Open the GUI for the player
        player.openInventory(gui);
    }
    
    /**
     * Creates an enhanced sword item with additional crafting information
     * 
     * @param sword The sword to represent
     * @param includeRecipeHint Whether the base sword item includes a hint about the recipe
     * @return The enhanced item stack
     */
    private static ItemStack createEnhancedSwordItem(CelestialSword sword, boolean includeRecipeHint) {
        ItemStack item = GUIUtils.createSwordItem(sword, includeRecipeHint);
        
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // Copy into a new list so the crafting lines come after whatever lore GUIUtils gave
            // the item. With no lore the list starts empty.
            List<Component> styledLore = meta.lore() != null ? 
                new ArrayList<>(meta.lore()) : new ArrayList<>();
                
            // Add a separator
            
            styledLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a76\u00a7m--------------------"));
            styledLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a76Crafting Requirements:"));
            
            // Add general crafting hints
            styledLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77- Crafting Table"));
            styledLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77- Required Materials (click to view)"));
            styledLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77- Each sword can only be crafted once"));
            
            // Add another separator
            styledLore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a76\u00a7m--------------------"));
            
            meta.lore(styledLore);
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Creates an information item showing the number of craftable swords
     * 
     * @param craftableCount The number of craftable swords
     * @return The information item
     */
    private static ItemStack createInfoItem(int craftableCount) {
        ItemStack item = new ItemStack(Material.ENCHANTED_BOOK);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize("\u00a76Craftable Astral Swords"));
            
            List<Component> lore = new ArrayList<>();
            
            lore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77These are the swords you can craft"));
            lore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77Available swords: \u00a7e" + craftableCount));
            // A colour code with no text makes a blank spacer line.
            lore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77"));
            // The sentence is split over two entries because lore lines are not wrapped.
            lore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77Each sword can only be crafted"));
            lore.add(LegacyComponentSerializer.legacySection().deserialize("\u00a77once on the entire server!"));
            
            meta.lore(lore);
            item.setItemMeta(meta);
        }
        
        return item;
    }
    
    /**
     * Creates a navigation item for pagination
     * 
     * @param material The material for the item
     * @param name The display name for the item
     * @return The navigation item
     */
    private static ItemStack createNavigationItem(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        
        if (meta != null) {
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(name));
            item.setItemMeta(meta);
        }
        
        return item;
    }

    /**
     * Handles navigation button clicks in the craftable GUI
     * 
     * @param player The player who clicked
     * @param swordTracker The sword tracker
     * @param slot The slot that was clicked
     * @return True if the click was handled, false otherwise
     */
    public static boolean handleNavigation(Player player, SwordTracker swordTracker, int slot) {
        // A player who never opened the GUI through this class has no page stored, and the click
        // is left unhandled.
        if (!playerPages.containsKey(player)) {
            return false;
        }
        
        int currentPage = playerPages.get(player);
        
        // Handle navigation buttons
        if (slot == 18 && currentPage > 0) {
            // Previous page
            List<CelestialSword> craftableSwords = Arrays.stream(CelestialSword.values())
                    .filter(sword -> sword.isCraftingEnabled())
                    .filter(sword -> !swordTracker.isSwordCraftedGlobally(sword))
                    .collect(Collectors.toList());
            
            // The list is rebuilt on each click, so swords crafted since the page was drawn drop
            // out and later swords move to earlier pages.
            openCraftableGUIPage(player, swordTracker, craftableSwords, currentPage - 1);
            return true;
        } else if (slot == 26) {
            // Next page - check if there's a next page
            List<CelestialSword> craftableSwords = Arrays.stream(CelestialSword.values())
                    .filter(sword -> sword.isCraftingEnabled())
                    .filter(sword -> !swordTracker.isSwordCraftedGlobally(sword))
                    .collect(Collectors.toList());
            
            // This value is not raised to 1: an empty list gives 0 pages, so the check below fails
            // and no page opens.
            int totalPages = (int) Math.ceil((double) craftableSwords.size() / ITEMS_PER_PAGE);
            
            if (currentPage < totalPages - 1) {
                openCraftableGUIPage(player, swordTracker, craftableSwords, currentPage + 1);
                return true;
            }
        }
        
        // Reached for every other slot, for slot 18 on the first page and for slot 26 on the last
        // page.
        return false;
    }
}
