/*
 * Defines four sword roles that CelestialSword constants are tagged with; each role carries a
 * fixed display name and a one-line description, set at construction and read through getters.
 */
package dev.obtafen.astralswords.models;

public enum SwordType {
    DUELIST("Duelist", "Focused on multiple-target damage"),
    INITIATOR("Initiator", "Specialized in starting fights and creating opportunities"),
    CONTROLLER("Controller", "Excels at crowd control and area denial"),
    SENTINEL("Sentinel", "Defensive playstyle with sustain and protective abilities");

    private final String displayName;
    private final String description;

    SwordType(String displayName, String description) {
        this.displayName = displayName;
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }
}
