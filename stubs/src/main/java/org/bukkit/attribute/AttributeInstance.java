// Stand-in for the Paper server API: one attribute of an entity (no modifiers here).
package org.bukkit.attribute;

public class AttributeInstance {
    private final double baseValue;

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    public double getValue() {
        return baseValue;
    }
}
