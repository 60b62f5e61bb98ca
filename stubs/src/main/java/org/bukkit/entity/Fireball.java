// Stand-in for the Paper server API: a fireball; it explodes when it hits (the console's `fireball hit`).
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Fireball extends Entity {
    private ProjectileSource shooter;
    private float yield = 1.0f;
    private boolean incendiary;

    public Fireball(Location location) {
        super(location, EntityType.FIREBALL);
    }

    public ProjectileSource getShooter() {
        return shooter;
    }

    public void setShooter(ProjectileSource shooter) {
        this.shooter = shooter;
    }

    public float getYield() {
        return yield;
    }

    public void setYield(float yield) {
        this.yield = yield;
    }

    public boolean isIncendiary() {
        return incendiary;
    }

    public void setIsIncendiary(boolean incendiary) {
        this.incendiary = incendiary;
    }
}
