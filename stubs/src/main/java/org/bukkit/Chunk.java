// Stand-in for the Paper server API: a 16x16 column of a world.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Entity;

public class Chunk {
    private final World world;
    private final int x;
    private final int z;

    public Chunk(World world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    public boolean isLoaded() {
        return world.isChunkLoaded(x, z);
    }

    public Entity[] getEntities() {
        List<Entity> here = world.getEntities();
        here.removeIf(e -> e.getLocation().getBlockX() >> 4 != x || e.getLocation().getBlockZ() >> 4 != z);
        return here.toArray(new Entity[0]);
    }
}
