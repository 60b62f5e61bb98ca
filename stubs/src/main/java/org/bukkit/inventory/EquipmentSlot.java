// Stand-in for the Paper server API: the equipment slots of an entity.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
