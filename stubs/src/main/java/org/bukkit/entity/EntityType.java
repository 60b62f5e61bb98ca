// Stand-in for the Paper server API: the kinds of entities, with their sizes.
package org.bukkit.entity;

public enum EntityType {
    PLAYER(Player.class, 0.6, 1.8),
    ITEM(Item.class, 0.25, 0.25),
    ITEM_FRAME(ItemFrame.class, 0.75, 0.75),
    GLOW_ITEM_FRAME(GlowItemFrame.class, 0.75, 0.75),
    FIREBALL(Fireball.class, 1.0, 1.0),
    LIGHTNING_BOLT(LightningStrike.class, 0.0, 0.0),
    AREA_EFFECT_CLOUD(AreaEffectCloud.class, 6.0, 0.5),
    /**
     * getEntityClass gives plain Entity or LivingEntity for TNT and these mobs, unlike Bukkit's
     * TNTPrimed, Zombie and so on.
     */
    TNT(Entity.class, 0.98, 0.98),
    ZOMBIE(LivingEntity.class, 0.6, 1.95),
    SKELETON(LivingEntity.class, 0.6, 1.99),
    CREEPER(LivingEntity.class, 0.6, 1.7),
    VILLAGER(LivingEntity.class, 0.6, 1.95),
    COW(LivingEntity.class, 0.9, 1.4),
    PIG(LivingEntity.class, 0.9, 0.9),
    SHEEP(LivingEntity.class, 0.9, 1.3);

    private final Class<? extends Entity> entityClass;
    private final double width;
    private final double height;

    EntityType(Class<? extends Entity> entityClass, double width, double height) {
        this.entityClass = entityClass;
        this.width = width;
        this.height = height;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isAlive() {
        return LivingEntity.class.isAssignableFrom(entityClass);
    }

    double width() {
        return width;
    }

    double height() {
        return height;
    }
}
