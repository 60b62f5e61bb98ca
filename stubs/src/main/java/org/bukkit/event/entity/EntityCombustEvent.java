// Stand-in for the Paper server API: an entity is about to catch fire.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;

public class EntityCombustEvent extends EntityEvent implements Cancellable {
    private final float duration;
    private boolean cancelled;

    /** The duration is in seconds. */
    public EntityCombustEvent(Entity combustee, float duration) {
        super(combustee);
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
