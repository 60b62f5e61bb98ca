// Stand-in for the Paper server API: a potion effect with its duration in ticks.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, false);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
        this(type, duration, amplifier, ambient, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
            boolean icon) {
        // ambient, particles and icon are ignored, and withDuration drops them too, while Bukkit's
        // PotionEffect keeps all three.
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public PotionEffectType getType() {
        return type;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public PotionEffect withDuration(int duration) {
        return new PotionEffect(type, duration, amplifier);
    }

    @Override
    public String toString() {
        return type + " " + (amplifier + 1) + " (" + (duration == Integer.MAX_VALUE ? "infinite" : duration + " ticks") + ")";
    }
}
