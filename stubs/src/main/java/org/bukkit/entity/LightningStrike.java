// Stand-in for the Paper server API: a lightning bolt (World.strikeLightning does its damage).
package org.bukkit.entity;

import org.bukkit.Location;

public class LightningStrike extends Entity {
    public LightningStrike(Location location) {
        super(location, EntityType.LIGHTNING_BOLT);
    }
}
