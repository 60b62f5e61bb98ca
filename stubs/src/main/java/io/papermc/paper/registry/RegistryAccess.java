// Stand-in for the Paper server API: access to the server's registries.
package io.papermc.paper.registry;

import org.bukkit.Registry;
import org.bukkit.enchantments.Enchantment;

public final class RegistryAccess {
    private static final RegistryAccess INSTANCE = new RegistryAccess();
    private static final Registry<Enchantment> ENCHANTMENTS = new Registry<>(Enchantment::getByKey);

    private RegistryAccess() {
    }

    public static RegistryAccess registryAccess() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> getRegistry(RegistryKey<T> key) {
        // This stub knows only enchantments; Paper returns a registry for every key.
        if (key == RegistryKey.ENCHANTMENT) {
            return (Registry<T>) ENCHANTMENTS;
        }
        throw new IllegalArgumentException("No such registry");
    }
}
