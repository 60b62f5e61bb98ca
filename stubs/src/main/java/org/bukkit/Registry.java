// Stand-in for the Paper server API: a registry of game objects looked up by key.
package org.bukkit;

import java.util.function.Function;

public class Registry<T> {
    private final Function<NamespacedKey, T> lookup;

    /** Not in the API: the stand-in builds a registry from its lookup. */
    public Registry(Function<NamespacedKey, T> lookup) {
        this.lookup = lookup;
    }

    /** Null for an unknown key. */
    public T get(NamespacedKey key) {
        return lookup.apply(key);
    }
}
