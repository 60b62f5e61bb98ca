// Stand-in for the Paper server API: the keys of the server's registries.
package io.papermc.paper.registry;

import org.bukkit.enchantments.Enchantment;

public final class RegistryKey<T> {
    public static final RegistryKey<Enchantment> ENCHANTMENT = new RegistryKey<>();

    private RegistryKey() {
    }
}
