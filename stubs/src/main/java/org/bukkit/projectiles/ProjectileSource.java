// Stand-in for the Paper server API: what can shoot a projectile.
package org.bukkit.projectiles;

public interface ProjectileSource {
}
