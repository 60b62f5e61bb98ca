package dev.obtafen.astralswords;

import dev.obtafen.astralswords.models.CelestialSword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

/** What the sword jobs' tests read: menus, the sword data file, item entities and sword ids. */
abstract class JobTest extends ServerTest {

    /** Runs console lines; "#new" in a line names the newest item entity at that moment. */
    @Override
    protected void run(String... lines) {
        for (String line : lines) {
            super.run(line.contains("#new") ? line.replace("#new", newestItem()) : line);
        }
    }

    /** The player is given the sword's materials and lays them out in a workbench. */
    protected void workbench(String player, CelestialSword sword) {
        run("console aswords give " + player + " " + sword.getDisplayName().replace(' ', '-') + " materials",
                "workbench " + player + " " + Arrays.stream(sword.getRecipe())
                        .map(material -> material.name().toLowerCase()).collect(Collectors.joining(" ")));
    }

    protected static String title(Player player) {
        return PlainTextComponentSerializer.plainText().serialize(player.getOpenInventory().title());
    }

    /** The names of the named items of the open view's top inventory, in slot order. */
    protected static List<String> shown(Player player) {
        List<String> names = new ArrayList<>();
        for (ItemStack item : player.getOpenInventory().getTopInventory().getContents()) {
            if (item != null && item.getItemMeta().displayName() != null) {
                names.add(PlainTextComponentSerializer.plainText().serialize(item.getItemMeta().displayName()));
            }
        }
        return names;
    }

    protected static Inventory top(Player player) {
        return player.getOpenInventory().getTopInventory();
    }

    protected YamlConfiguration swordData() {
        return YamlConfiguration.loadConfiguration(folder.resolve("plugins/AstralSwords/sword_data.yml").toFile());
    }

    /** The sword id the plug-in wrote on the item, or null. */
    protected String swordId(ItemStack item) {
        NamespacedKey key = new NamespacedKey(server.getPluginManager().getPlugin("AstralSwords"), "sword_id");
        return item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.STRING);
    }

    /** The newest item entity, as console verbs name it. */
    protected String newestItem() {
        List<Entity> entities = server.getWorlds().get(0).getEntities();
        for (int i = entities.size() - 1; i >= 0; i--) {
            if (entities.get(i) instanceof Item) {
                return "#" + entities.get(i).getEntityId();
            }
        }
        return null;
    }
}
