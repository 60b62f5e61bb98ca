// Stand-in for the Paper server API: a glowing item frame.
package org.bukkit.entity;

import org.bukkit.Location;

public class GlowItemFrame extends ItemFrame {
    public GlowItemFrame(Location location) {
        super(location, EntityType.GLOW_ITEM_FRAME);
    }
}
