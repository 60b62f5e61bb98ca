/*
 * Enforces one-of-each crafting for celestial swords and records which player holds which one.
 * Each tracked sword gets a random UUID, written into the item's persistent data together with its
 * enum name. The same UUID goes into a per-player map and a global per-type map. Both maps are
 * rewritten to sword_data.yml after every change and read back once from the constructor.
 * canCraftSword checks the global map and the player's inventory before a craft, trackSword
 * records the result, and untrackSword or removeSwordCompletely drop entries when a sword leaves a
 * player or is destroyed.
 */
package dev.obtafen.astralswords.tracking;

import dev.obtafen.astralswords.AstralSwords;
import dev.obtafen.astralswords.models.CelestialSword;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionDefault;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class SwordTracker {
    private final AstralSwords plugin;
    /**
     * Player UUID to that player's swords, with each sword type mapped to the item UUID stored on
     * it.
     */
    private final Map<UUID, Map<CelestialSword, UUID>> playerSwords;
    /**
     * Holds at most one ID per sword type, which is what makes each type craftable once; an entry
     * stays until removeSwordCompletely drops it, even after untrackSword.
     */
    private final Map<CelestialSword, UUID> globalSwords; // Track which swords exist globally
    private final NamespacedKey swordIdKey;
    private final NamespacedKey swordTypeKey;

    public SwordTracker(AstralSwords plugin) {
        this.plugin = plugin;
        this.playerSwords = new HashMap<>();
        this.globalSwords = new HashMap<>();
        // The tags already written on items are read back through these keys, so renaming either
        // string would leave existing swords unrecognised.
        this.swordIdKey = new NamespacedKey(plugin, "sword_id");
        this.swordTypeKey = new NamespacedKey(plugin, "sword_type");
        // Loading here means the maps reflect saved state before any other method runs.
        loadSwordData();
    }
    
    public NamespacedKey getSwordTypeKey() {
        return swordTypeKey;
    }

    /**
     * PermissionDefault.FALSE means no one has it, operators included, unless it is granted
     * explicitly.
     */
    private static final Permission MULTI_SWORD_PERMISSION = new Permission(
            "astral.multisword",
            "Allows players to hold more than one celestial sword",
            PermissionDefault.FALSE
    );

    public boolean canCraftSword(Player player, CelestialSword swordType) {
        // Locks the same monitor as trackSword, which this method may call; Java monitors are
        // reentrant, so that nested lock does not block.
        synchronized (playerSwords) {
            // Check if this sword type already exists globally
            if (globalSwords.containsKey(swordType)) {
                player.sendMessage("§cThe " + swordType.getDisplayName() + "§c already exists in the world! Each sword can only be crafted once on the server.");
                return false;
            }

            // Check if player already has any sword in inventory (unless they have multisword permission)
            if (!player.hasPermission(MULTI_SWORD_PERMISSION)) {
                // Any tagged sword of any type blocks the craft here; getSwordType returns null
                // for empty slots and untagged items, so those are passed over.
                for (ItemStack item : player.getInventory().getContents()) {
                    CelestialSword existingType = getSwordType(item);
                    if (existingType != null) {
                        player.sendMessage("§cYou cannot craft another Astral Sword while you have one in your inventory.");
                        return false;
                    }
                }
            }

            // Check if player already has this type tracked
            Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
            // A tracked entry for this type refuses silently, with no message sent.
            if (playerSwordMap != null && playerSwordMap.containsKey(swordType)) {
                return false;
            }

            // Search inventory for existing sword
            for (ItemStack item : player.getInventory().getContents()) {
                CelestialSword existingType = getSwordType(item);
                if (existingType == swordType) {
                    // Check if sword belongs to this player
                    if (isSwordOwner(player, item)) {
                        return false; // Sword belongs to this player, can't craft another
                    }
                    // Sword belongs to another player, track it for this player
                    trackSword(player, item, swordType);
                    return false; // Don't allow crafting an already tracked sword type
                }
            }
            // Returning true reserves nothing; no entry exists until trackSword runs.
            return true; // No existing type found, safe to craft if all checks pass
        }
    }

    /**
     * Checks if a sword type has already been crafted by any player
     * @param swordType The type of sword to check
     * @return true if the sword has been crafted before, false otherwise
     */
    public boolean isSwordCraftedGlobally(CelestialSword swordType) {
        synchronized (playerSwords) {
            return globalSwords.containsKey(swordType);
        }
    }

    public void trackSword(Player player, ItemStack swordItem, CelestialSword swordType) {
        synchronized (playerSwords) {
            // A new random ID on each call, so re-tracking an item replaces the ID it carried and
            // the old one stops matching in isSwordOwner.
            UUID swordId = UUID.randomUUID();
            ItemMeta meta = swordItem.getItemMeta();
            // With no meta the item gets no tags, yet the maps are still updated, so getSwordType
            // later returns null for that item.
            if (meta != null) {
                // Store in item's persistent data
                PersistentDataContainer container = meta.getPersistentDataContainer();
                container.set(swordIdKey, PersistentDataType.STRING, swordId.toString());
                container.set(swordTypeKey, PersistentDataType.STRING, swordType.name());
                swordItem.setItemMeta(meta);
            }

            // Update tracking maps
            playerSwords.computeIfAbsent(player.getUniqueId(), k -> new HashMap<>())
                       .put(swordType, swordId);
            globalSwords.put(swordType, swordId);

            // Saving inside the lock rewrites the whole file on every track.
            saveSwordData();
        }
    }

    public void untrackSword(Player player, CelestialSword swordType) {
        // The global entry is left in place, so the type stays uncraftable for everyone.
        Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
        if (playerSwordMap != null) {
            playerSwordMap.remove(swordType);
            // Empty per-player maps are dropped so the saved file has no empty player sections.
            if (playerSwordMap.isEmpty()) {
                playerSwords.remove(player.getUniqueId());
            }
            saveSwordData();
        }
    }

    public void removeSwordCompletely(CelestialSword swordType) {
        // Example: if two players both had SOUL_REAVER tracked, both lose the entry and the global
        // slot frees, making the type craftable again.
        UUID removedId = globalSwords.remove(swordType);

        // Remove from all player tracking
        for (Map<CelestialSword, UUID> playerSwordMap : playerSwords.values()) {
            playerSwordMap.remove(swordType);
        }

        // Clean up empty maps
        playerSwords.entrySet().removeIf(entry -> entry.getValue().isEmpty());
        saveSwordData();

        if (removedId != null) {
            plugin.getLogger().info("Completely removed " + swordType.name() + " (ID: " + removedId + ") from tracking as it was destroyed.");
        } else {
            plugin.getLogger().info("Attempted to remove " + swordType.name() + " from tracking, but it wasn't found in global tracking.");
        }
    }

    /**
     * Ownership means the item's stored ID equals one of the IDs in this player's map; the type
     * tag is not compared.
     */
    public boolean isSwordOwner(Player player, ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return false;
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String storedId = container.get(swordIdKey, PersistentDataType.STRING);
        if (storedId == null) return false;

        Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
        if (playerSwordMap == null) return false;

        // IDs are compared as strings, so a stored ID only matches when it has the same text as
        // UUID.toString produces, which is lowercase.
        return playerSwordMap.values().stream()
                .map(UUID::toString)
                .anyMatch(id -> id.equals(storedId));
    }

    /**
     * Reads the enum name written by trackSword; a name that matches no constant is logged and
     * treated as untagged.
     */
    public CelestialSword getSwordType(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;

        PersistentDataContainer container = meta.getPersistentDataContainer();
        String swordTypeName = container.get(swordTypeKey, PersistentDataType.STRING);
        
        if (swordTypeName == null) return null;

        try {
            return CelestialSword.valueOf(swordTypeName);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Found invalid sword type in item: " + swordTypeName);
            return null;
        }
    }

    public UUID getSwordId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) {
            return null;
        }
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return null;
        
        PersistentDataContainer container = meta.getPersistentDataContainer();
        String storedId = container.get(swordIdKey, PersistentDataType.STRING);
        if (storedId == null) return null;
        
        // A malformed ID is logged and reported as null instead of being thrown.
        try {
            return UUID.fromString(storedId);
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Found invalid UUID in sword: " + storedId);
            return null;
        }
    }

    /**
     * Builds a fresh YAML document from the maps, so the file mirrors memory exactly; its layout
     * is players.<playerUUID>.<TYPE> and global.<TYPE>, each holding a sword UUID string.
     */
    private void saveSwordData() {
        File dataFile = new File(plugin.getDataFolder(), "sword_data.yml");
        FileConfiguration config = new YamlConfiguration();

        // Save player tracking data
        for (Map.Entry<UUID, Map<CelestialSword, UUID>> entry : playerSwords.entrySet()) {
            String playerUUID = entry.getKey().toString();
            Map<CelestialSword, UUID> swordMap = entry.getValue();
            
            for (Map.Entry<CelestialSword, UUID> swordEntry : swordMap.entrySet()) {
                String path = "players." + playerUUID + "." + swordEntry.getKey().name();
                config.set(path, swordEntry.getValue().toString());
            }
        }

        // Save global sword tracking
        for (Map.Entry<CelestialSword, UUID> entry : globalSwords.entrySet()) {
            String path = "global." + entry.getKey().name();
            config.set(path, entry.getValue().toString());
        }

        try {
            // Creates the plugin data folder on the first save.
            if (!dataFile.getParentFile().exists()) {
                dataFile.getParentFile().mkdirs();
            }
            config.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "Could not save sword data to " + dataFile, e);
        }
    }

    private void loadSwordData() {
        File dataFile = new File(plugin.getDataFolder(), "sword_data.yml");
        // No file means a fresh start with empty maps.
        if (!dataFile.exists()) return;

        FileConfiguration config = YamlConfiguration.loadConfiguration(dataFile);
        
        // Load player tracking data
        if (config.contains("players")) {
            for (String playerUUIDString : config.getConfigurationSection("players").getKeys(false)) {
                UUID playerUUID = UUID.fromString(playerUUIDString);
                Map<CelestialSword, UUID> swordMap = new HashMap<>();

                for (String swordName : config.getConfigurationSection("players." + playerUUIDString).getKeys(false)) {
                    try {
                        CelestialSword swordType = CelestialSword.valueOf(swordName);
                        String swordUUIDString = config.getString("players." + playerUUIDString + "." + swordName);
                        // A bad type name or UUID string throws IllegalArgumentException, so only
                        // that one entry is skipped.
                        UUID swordUUID = UUID.fromString(swordUUIDString);
                        swordMap.put(swordType, swordUUID);
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid sword type or UUID in config: " + swordName);
                    }
                }

                // Players left with no valid entries are not added.
                if (!swordMap.isEmpty()) {
                    playerSwords.put(playerUUID, swordMap);
                }
            }
        }

        // Load global sword tracking
        if (config.contains("global")) {
            for (String swordName : config.getConfigurationSection("global").getKeys(false)) {
                try {
                    CelestialSword swordType = CelestialSword.valueOf(swordName);
                    String swordUUIDString = config.getString("global." + swordName);
                    UUID swordUUID = UUID.fromString(swordUUIDString);
                    globalSwords.put(swordType, swordUUID);
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Invalid sword type or UUID in global config: " + swordName);
                }
            }
        }

        plugin.getLogger().info("Loaded sword data for " + playerSwords.size() + " players and " + globalSwords.size() + " global swords");
    }

    /**
     * Saves before clearing, so the file keeps the last state while this instance ends up empty.
     */
    public void cleanup() {
        saveSwordData();
        playerSwords.clear();
        globalSwords.clear();
    }

    /**
     * Checks the in-memory map only, not the player's inventory.
     */
    public boolean isSwordTracked(Player player, CelestialSword swordType) {
        Map<CelestialSword, UUID> playerSwordMap = playerSwords.get(player.getUniqueId());
        return playerSwordMap != null && playerSwordMap.containsKey(swordType);
    }

}
