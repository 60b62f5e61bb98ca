// Stand-in for the Paper server API: the custom model data component of an item.
package org.bukkit.inventory.meta.components;

import java.util.ArrayList;
import java.util.List;

public class CustomModelDataComponent {
    private List<Float> floats = new ArrayList<>();

    public List<Float> getFloats() {
        return new ArrayList<>(floats);
    }

    public void setFloats(List<Float> floats) {
        this.floats = new ArrayList<>(floats);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CustomModelDataComponent other && floats.equals(other.floats);
    }

    @Override
    public int hashCode() {
        return floats.hashCode();
    }
}
