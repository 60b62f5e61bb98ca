// Stand-in for the Paper server API: the face of a block.
package org.bukkit.block;

public enum BlockFace {
    UP,
    DOWN,
    NORTH,
    SOUTH,
    EAST,
    WEST
}
