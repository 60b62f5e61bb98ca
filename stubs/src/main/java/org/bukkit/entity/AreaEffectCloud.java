// Stand-in for the Paper server API: a lingering cloud, gone once its duration has passed.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.projectiles.ProjectileSource;

public class AreaEffectCloud extends Entity {
    private int duration = 600;

    public AreaEffectCloud(Location location) {
        super(location, EntityType.AREA_EFFECT_CLOUD);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The radius, the source and the particle change nothing here (the cloud has no effects of its own). */
    public void setRadius(float radius) {
    }

    public void setSource(ProjectileSource source) {
    }

    public void setParticle(Particle particle) {
    }

    public <T> void setParticle(Particle particle, T data) {
    }

    @Override
    public void tick() {
        super.tick();
        if (getTicksLived() >= duration) {
            remove();
        }
    }
}
