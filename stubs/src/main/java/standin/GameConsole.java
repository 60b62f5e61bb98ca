// Stand-in server host: the console's game verbs (players, keys, entities and the world).
package standin;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Fireball;
import org.bukkit.entity.Item;
import org.bukkit.entity.ItemFrame;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityCombustEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.entity.ItemDespawnEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.event.player.PlayerToggleSprintEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.util.Vector;

/** Entities are named by the short id the console prints, e.g. #5; players by name. */
public final class GameConsole {
    private GameConsole() {
    }

    public static List<String> help() {
        return List.of(
                "join <name> [op] | quit <name> | hold <player> <slot 0-8> | show <player|#id>",
                "key <player> F|Q|SHIFT|CTRL|LEFT|RIGHT|LEFT_BLOCK|RIGHT_BLOCK|SCROLL",
                "attack <player> <player|#id> [falling] | fall <player> <blocks> | tp <player> x y z [yaw pitch]",
                "velocity <player> x y z | falldistance <player> <blocks> | storm on|off | light <0-15>",
                "spawn <mob> x y z | item <material|player's main hand> [x y z] | pickup <player> #id",
                "damage <#id|player> <amount> [cause] | burn #id | despawn #id | explode #id | unload #id",
                "frame <player> [glow|#id] | block <player> <material> | fireball hit [#id] [x y z]");
    }

    /** Runs a game verb; false when the verb is not one of them. */
    public static boolean handle(Server server, String verb, String[] args) {
        World world = server.getWorlds().get(0);
        try {
            switch (verb) {
                case "help" -> help().forEach(System.out::println);
                case "join" -> join(server, args[0], args.length > 1 && args[1].equalsIgnoreCase("op"));
                case "quit" -> quit(server, player(server, args[0]));
                case "hold" -> hold(player(server, args[0]), Integer.parseInt(args[1]));
                case "key" -> key(player(server, args[0]), args[1].toUpperCase());
                case "show" -> show(server, target(server, world, args[0]));
                case "attack" -> attack(player(server, args[0]), target(server, world, args[1]),
                        args.length > 2 && args[2].equalsIgnoreCase("falling"));
                case "fall" -> fall(player(server, args[0]), Float.parseFloat(args[1]));
                case "tp" -> tp(player(server, args[0]), args);
                case "velocity" -> player(server, args[0]).setVelocity(vector(args, 1));
                case "falldistance" -> player(server, args[0]).setFallDistance(Float.parseFloat(args[1]));
                case "storm" -> world.setStorm(args[0].equalsIgnoreCase("on"));
                case "light" -> world.setLightLevel(Integer.parseInt(args[0]));
                case "spawn" -> System.out.println("Spawned " + world.spawnEntity(vector(args, 1).toLocation(world),
                        EntityType.valueOf(args[0].toUpperCase())));
                case "item" -> item(server, world, args);
                case "pickup" -> pickup(player(server, args[0]), (Item) target(server, world, args[1]));
                case "damage" -> damage(target(server, world, args[0]), Double.parseDouble(args[1]),
                        args.length > 2 ? DamageCause.valueOf(args[2].toUpperCase()) : DamageCause.CUSTOM);
                case "burn" -> burn(target(server, world, args[0]));
                case "despawn" -> despawn((Item) target(server, world, args[0]));
                case "explode" -> explode(world, target(server, world, args[0]).getLocation());
                case "unload" -> unload(world, target(server, world, args[0]).getLocation());
                case "frame" -> frame(server, world, player(server, args[0]), args.length > 1 ? args[1] : "");
                case "block" -> interact(player(server, args[0]), Action.RIGHT_CLICK_BLOCK,
                        Material.valueOf(args[1].toUpperCase()));
                case "fireball" -> fireballHit(server, world, args);
                default -> {
                    return false;
                }
            }
        } catch (NotFound e) {
            System.out.println(e.getMessage());
        } catch (IndexOutOfBoundsException | IllegalArgumentException | ClassCastException e) {
            System.out.println("Bad arguments for " + verb + " (" + e.getMessage() + "), type help");
        }
        return true;
    }

    private static final class NotFound extends RuntimeException {
        NotFound(String message) {
            super(message);
        }
    }

    private static Player player(Server server, String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new NotFound("No player " + name + " is online");
        }
        return player;
    }

    /** An online player by name, or an entity of the world by its id (#5 or 5). */
    private static Entity target(Server server, World world, String ref) {
        if (ref.startsWith("#") || ref.chars().allMatch(Character::isDigit)) {
            int id = Integer.parseInt(ref.replace("#", ""));
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == id) {
                    return entity;
                }
            }
            throw new NotFound("No entity #" + id + " in the world");
        }
        return player(server, ref);
    }

    private static Vector vector(String[] args, int from) {
        return new Vector(Double.parseDouble(args[from]), Double.parseDouble(args[from + 1]),
                Double.parseDouble(args[from + 2]));
    }

    private static <T extends Event> T call(T event) {
        Bukkit.getPluginManager().callEvent(event);
        return event;
    }

    private static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    private static void join(Server server, String name, boolean op) {
        if (server.getPlayer(name) != null) {
            throw new NotFound(name + " is already online");
        }
        Player player = new Player(name, op);
        server.addPlayer(player);
        PlayerJoinEvent event = call(new PlayerJoinEvent(player,
                Component.text(name + " joined the game", NamedTextColor.YELLOW)));
        if (event.joinMessage() != null) {
            System.out.println(plain(event.joinMessage()));
        }
    }

    private static void quit(Server server, Player player) {
        PlayerQuitEvent event = call(new PlayerQuitEvent(player,
                Component.text(player.getName() + " left the game", NamedTextColor.YELLOW)));
        player.closeInventory();
        server.removePlayer(player);
        if (event.quitMessage() != null) {
            System.out.println(plain(event.quitMessage()));
        }
    }

    /** PlayerItemHeldEvent (for another slot), then the held slot changes unless it was cancelled. */
    private static void hold(Player player, int slot) {
        PlayerInventory inventory = player.getInventory();
        if (slot < 0 || slot > 8) {
            throw new IllegalArgumentException("slot " + slot);
        }
        if (slot != inventory.getHeldItemSlot()
                && !call(new PlayerItemHeldEvent(player, inventory.getHeldItemSlot(), slot)).isCancelled()) {
            inventory.setHeldItemSlot(slot);
        }
        System.out.println(player + " holds slot " + inventory.getHeldItemSlot() + ": " + inventory.getItemInMainHand());
    }

    private static void key(Player player, String key) {
        PlayerInventory inventory = player.getInventory();
        switch (key) {
            case "F" -> {
                PlayerSwapHandItemsEvent event = call(new PlayerSwapHandItemsEvent(player,
                        inventory.getItemInOffHand(), inventory.getItemInMainHand()));
                if (!event.isCancelled()) {
                    inventory.setItemInMainHand(event.getMainHandItem());
                    inventory.setItemInOffHand(event.getOffHandItem());
                }
                System.out.println(player + (event.isCancelled() ? " swaps nothing (cancelled)" : " swaps hands")
                        + ": main " + inventory.getItemInMainHand() + ", off " + inventory.getItemInOffHand());
            }
            case "Q" -> drop(player);
            case "SHIFT" -> {
                for (boolean down : new boolean[] {true, false}) {
                    if (!call(new PlayerToggleSneakEvent(player, down)).isCancelled()) {
                        player.setSneaking(down);
                    }
                }
                System.out.println(player + " presses and releases SHIFT");
            }
            case "CTRL" -> {
                for (boolean down : new boolean[] {true, false}) {
                    if (!call(new PlayerToggleSprintEvent(player, down)).isCancelled()) {
                        player.setSprinting(down);
                    }
                }
                System.out.println(player + " presses and releases CTRL");
            }
            case "LEFT" -> interact(player, Action.LEFT_CLICK_AIR, null);
            case "RIGHT" -> interact(player, Action.RIGHT_CLICK_AIR, null);
            case "LEFT_BLOCK" -> interact(player, Action.LEFT_CLICK_BLOCK, null);
            case "RIGHT_BLOCK" -> interact(player, Action.RIGHT_CLICK_BLOCK, null);
            case "SCROLL" -> hold(player, (inventory.getHeldItemSlot() + 1) % 9);
            default -> throw new IllegalArgumentException("key " + key);
        }
    }

    /** Q: one of the held stack leaves the hand and falls as an item entity; a cancelled drop goes back into the hand. */
    private static void drop(Player player) {
        PlayerInventory inventory = player.getInventory();
        ItemStack hand = inventory.getItemInMainHand();
        if (hand.getType().isAir()) {
            System.out.println(player + " has nothing to drop");
            return;
        }
        ItemStack one = hand.clone();
        one.setAmount(1);
        hand.setAmount(hand.getAmount() - 1);
        inventory.setItemInMainHand(hand);
        Item item = player.getWorld().dropItem(player.getEyeLocation(), one);
        if (call(new PlayerDropItemEvent(player, item)).isCancelled()) {
            item.remove();
            ItemStack left = inventory.getItemInMainHand();
            one.setAmount(left.getType().isAir() ? 1 : left.getAmount() + 1);
            inventory.setItemInMainHand(one);
            System.out.println(player + " keeps " + inventory.getItemInMainHand() + " (drop cancelled)");
            return;
        }
        System.out.println(player + " drops " + item);
    }

    /** A click; on a block, that is the one looked at, or else the ground one block ahead (given a type: set to it). */
    private static void interact(Player player, Action action, Material type) {
        Block block = null;
        if (action == Action.LEFT_CLICK_BLOCK || action == Action.RIGHT_CLICK_BLOCK) {
            block = player.getTargetBlock(null, 5);
            if (block.getType().isAir()) {
                Vector ahead = player.getLocation().getDirection().setY(0);
                Location ground = player.getLocation().subtract(0, 1, 0);
                block = (ahead.lengthSquared() > 0 ? ground.add(ahead.normalize()) : ground).getBlock();
            }
            if (type != null) {
                block.setType(type);
            }
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        // An event fires even for a right click in the air with an empty main hand, unlike the
        // game, whose client sends no such click.
        PlayerInteractEvent event = call(new PlayerInteractEvent(player, action, hand.getType().isAir() ? null : hand,
                block, block == null ? null : BlockFace.UP, EquipmentSlot.HAND));
        System.out.println(player + " " + action + (block == null ? "" : " on " + block)
                + (event.isCancelled() ? " (cancelled)" : ""));
        // A right click that the main hand's item does not use is tried with the off hand too: on a
        // block always, in the air when the off hand holds something.
        ItemStack off = player.getInventory().getItemInOffHand();
        if (action == Action.RIGHT_CLICK_BLOCK || action == Action.RIGHT_CLICK_AIR && !off.getType().isAir()) {
            event = call(new PlayerInteractEvent(player, action, off.getType().isAir() ? null : off,
                    block, block == null ? null : BlockFace.UP, EquipmentSlot.OFF_HAND));
            System.out.println("  and with the off hand" + (event.isCancelled() ? " (cancelled)" : ""));
        }
    }

    private static void show(Server server, Entity entity) {
        StringBuilder line = new StringBuilder(entity.toString());
        if (entity instanceof Player player && player.isOp()) {
            line.append(" (op)");
        }
        if (entity instanceof LivingEntity living) {
            line.append(String.format(": health %.1f/%.1f", living.getHealth(),
                    living.getAttribute(Attribute.MAX_HEALTH).getValue()));
        }
        Location at = entity.getLocation();
        System.out.println(line + String.format(", at %s yaw %.1f pitch %.1f, velocity %s, fall distance %.1f, fire ticks %d",
                at, at.getYaw(), at.getPitch(), entity.getVelocity(), entity.getFallDistance(), entity.getFireTicks()));
        if (entity instanceof LivingEntity living) {
            System.out.println("  effects: " + living.getActivePotionEffects().stream().map(PotionEffect::toString).toList());
        }
        if (entity instanceof Player player) {
            System.out.println("  sneaking " + player.isSneaking() + ", sprinting " + player.isSprinting()
                    + ", open: " + plain(player.getOpenInventory().title()) + ", hidden from: "
                    + server.getOnlinePlayers().stream().filter(p -> !p.canSee(player)).map(Player::getName).toList());
            PlayerInventory inventory = player.getInventory();
            for (int slot = 0; slot < inventory.getSize(); slot++) {
                if (inventory.getItem(slot) != null) {
                    System.out.println("  slot " + slot + (slot == inventory.getHeldItemSlot() ? " (held)" : "")
                            + (slot == 40 ? " (off hand)" : "") + ": " + inventory.getItem(slot));
                }
            }
        }
    }

    /** A melee hit with the main hand's item; falling (fall distance and downward speed) makes it critical. */
    private static void attack(Player player, Entity target, boolean falling) {
        if (falling) {
            player.setFallDistance(Math.max(player.getFallDistance(), 2));
            player.setVelocity(player.getVelocity().setY(Math.min(player.getVelocity().getY(), -0.5)));
        }
        // Only these two swords get their game damage, so every other item, iron swords and axes
        // included, deals 1 here, where the game gives each weapon its own value.
        double damage = switch (player.getInventory().getItemInMainHand().getType()) {
            case NETHERITE_SWORD -> 8;
            case DIAMOND_SWORD -> 7;
            default -> 1;
        };
        // The game also needs the attacker off the ground, not sprinting, not in water and with a
        // charged swing for a critical hit; here fall distance and downward speed alone decide it,
        // so a diamond sword's 7 becomes 10.5.
        if (player.getFallDistance() > 0 && player.getVelocity().getY() < 0) {
            damage *= 1.5;
        }
        System.out.println(player + " attacks " + target);
        if (!target.hurt(DamageCause.ENTITY_ATTACK, damage, player)) {
            System.out.println("  the hit did nothing (cancelled)");
        }
    }

    /** Lands after a fall: one damage a block beyond three. */
    private static void fall(Player player, float distance) {
        player.setFallDistance(distance);
        // Feather Falling, Jump Boost and soft landings such as water or hay, which lessen fall
        // damage in the game, are ignored here; a 5.5-block fall gives ceil(2.5) = 3.
        double damage = Math.ceil(distance - 3);
        if (damage > 0 && !player.hurt(DamageCause.FALL, damage, null)) {
            System.out.println(player + " takes no fall damage (cancelled)");
        }
        player.setFallDistance(0);
        player.setVelocity(player.getVelocity().setY(0));
    }

    private static void tp(Player player, String[] args) {
        Location to = vector(args, 1).toLocation(player.getWorld());
        to.setYaw(args.length > 4 ? Float.parseFloat(args[4]) : player.getLocation().getYaw());
        to.setPitch(args.length > 5 ? Float.parseFloat(args[5]) : player.getLocation().getPitch());
        player.teleport(to);
    }

    /** A new item entity: of a material, or a copy of a player's main-hand stack (at the player unless placed). */
    private static void item(Server server, World world, String[] args) {
        Player holder = server.getPlayer(args[0]);
        ItemStack stack = holder != null ? holder.getInventory().getItemInMainHand().clone()
                : new ItemStack(Material.valueOf(args[0].toUpperCase()));
        if (stack.getType().isAir()) {
            throw new NotFound(holder + " holds nothing");
        }
        Location at = args.length > 3 ? vector(args, 1).toLocation(world)
                : holder != null ? holder.getLocation() : world.getSpawnLocation();
        Item item = world.dropItem(at, stack);
        System.out.println(item.isDead() ? "The item merged into one nearby" : "Spawned " + item + " at " + at);
    }

    /** EntityPickupItemEvent; unless cancelled the stack goes into the inventory and the entity is gone. */
    private static void pickup(Player player, Item item) {
        // The remaining count is always 0 here, where Paper passes what will stay on the ground,
        // and a stack that does not fit comes back as new item entities rather than the same
        // entity shrinking as in the game.
        if (call(new EntityPickupItemEvent(player, item, 0)).isCancelled()) {
            System.out.println(player + " does not pick up " + item + " (cancelled)");
            return;
        }
        item.remove();
        for (ItemStack rest : player.getInventory().addItem(item.getItemStack()).values()) {
            player.getWorld().dropItem(item.getLocation(), rest);
        }
        System.out.println(player + " picks up " + item.getItemStack());
    }

    private static void damage(Entity entity, double amount, DamageCause cause) {
        boolean applied = entity.hurt(cause, amount, null);
        if (entity instanceof Item item) {
            System.out.println(item + (!applied ? " is unhurt (cancelled)"
                    : item.isDead() ? " is destroyed" : " has health " + item.getHealth()));
        } else if (!applied) {
            System.out.println(entity + " is unhurt (cancelled)");
        }
    }

    /** EntityCombustEvent for 8 seconds; unless cancelled the entity burns. */
    private static void burn(Entity entity) {
        EntityCombustEvent event = call(new EntityCombustEvent(entity, 8));
        if (!event.isCancelled()) {
            entity.setFireTicks(Math.round(event.getDuration() * 20));
        }
        System.out.println(entity + (event.isCancelled() ? " does not catch fire (cancelled)" : " is burning"));
    }

    private static void despawn(Item item) {
        if (call(new ItemDespawnEvent(item, item.getLocation())).isCancelled()) {
            System.out.println(item + " stays (despawn cancelled)");
            return;
        }
        item.remove();
        System.out.println(item + " despawned");
    }

    /** A TNT explosion (power 4) at the location. */
    private static void explode(World world, Location at) {
        Entity tnt = world.spawnEntity(at, EntityType.TNT);
        System.out.println(tnt + " explodes at " + at);
        world.createExplosion(at, 4, false, true, tnt);
        tnt.remove();
    }

    private static void unload(World world, Location at) {
        world.unloadChunk(at.getBlockX() >> 4, at.getBlockZ() >> 4);
        System.out.println("Chunk " + (at.getBlockX() >> 4) + " " + (at.getBlockZ() >> 4) + " unloaded");
    }

    /** Right-clicks a frame (a new one ahead of the player unless an id is given); an empty frame takes one of the held stack. */
    private static void frame(Server server, World world, Player player, String which) {
        ItemFrame frame;
        if (which.startsWith("#")) {
            frame = (ItemFrame) target(server, world, which);
        } else {
            Location ahead = player.getEyeLocation().add(player.getLocation().getDirection());
            // The frame is spawned in the air ahead of the eyes, while in the game a frame only
            // exists hanging on a block face.
            frame = (ItemFrame) world.spawnEntity(ahead, which.equalsIgnoreCase("glow")
                    ? EntityType.GLOW_ITEM_FRAME : EntityType.ITEM_FRAME);
        }
        if (call(new PlayerInteractEntityEvent(player, frame, EquipmentSlot.HAND)).isCancelled()) {
            System.out.println(player + " right-clicks " + frame + " (cancelled)");
            return;
        }
        ItemStack hand = player.getInventory().getItemInMainHand();
        // Only an empty frame reacts: the game would rotate the item in a filled frame, and in
        // creative mode it would not take the held item.
        if (frame.getItem() == null && !hand.getType().isAir()) {
            ItemStack one = hand.clone();
            one.setAmount(1);
            frame.setItem(one);
            hand.setAmount(hand.getAmount() - 1);
            player.getInventory().setItemInMainHand(hand);
        }
        System.out.println(player + " right-clicks " + frame
                + ", which holds " + frame.getItem());
    }

    /** `fireball hit [#id] [x y z]`: the fireball (the newest one unless named) moves there and explodes. */
    private static void fireballHit(Server server, World world, String[] args) {
        if (!args[0].equalsIgnoreCase("hit")) {
            throw new IllegalArgumentException(args[0]);
        }
        boolean named = args.length == 2 || args.length == 5;
        Fireball fireball = null;
        if (named) {
            fireball = (Fireball) target(server, world, args[1]);
        } else {
            for (Entity entity : world.getEntities()) {
                if (entity instanceof Fireball f && (fireball == null || f.getEntityId() > fireball.getEntityId())) {
                    fireball = f;
                }
            }
        }
        if (fireball == null) {
            throw new NotFound("No fireball in the world");
        }
        if (args.length >= 4) {
            fireball.teleport(vector(args, named ? 2 : 1).toLocation(world));
        }
        System.out.println(fireball + " hits at " + fireball.getLocation());
        // Every Fireball explodes here, small ones included, though in the game a blaze's small
        // fireball only sets fire and does not explode.
        world.createExplosion(fireball.getLocation(), fireball.getYield(), fireball.isIncendiary(), true, fireball);
        fireball.remove();
    }
}
