// Stand-in for Minecraft's StatusEffectInstance (not served by any registry): an effect with duration, amplifier and display flags that counts down.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;
    private final boolean ambient, showParticles, showIcon;

    public class_1293(class_6880<class_1291> type, int duration) { this(type, duration, 0); }
    public class_1293(class_6880<class_1291> type, int duration, int amplifier) { this(type, duration, amplifier, false, true); }
    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles) {
        this(type, duration, amplifier, ambient, showParticles, showParticles);
    }
    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles, boolean showIcon) {
        this.type = type; this.duration = duration; this.amplifier = Math.max(0, Math.min(255, amplifier));
        this.ambient = ambient; this.showParticles = showParticles; this.showIcon = showIcon;
    }
    /** copy */
    public class_1293(class_1293 other) { this(other.type, other.duration, other.amplifier, other.ambient, other.showParticles, other.showIcon); }

    /** getEffectType */
    public class_6880<class_1291> method_5579() { return type; }
    /** getDuration (-1 = infinite) */
    public int method_5584() { return duration; }
    /** getAmplifier */
    public int method_5578() { return amplifier; }
    /** isAmbient */
    public boolean method_5591() { return ambient; }
    /** shouldShowParticles */
    public boolean method_5581() { return showParticles; }
    /** shouldShowIcon */
    public boolean method_5592() { return showIcon; }

    /** update: one tick on the entity; false once the effect has run out. */
    public boolean method_5585(class_1309 entity, Runnable overwriteCallback) {
        // The entity and callback are ignored: the game also runs the effect's per-tick action on
        // the entity and, once time runs out, falls back to a hidden weaker instance and runs the
        // callback.
        if (duration == -1) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }

    @Override public boolean equals(Object o) {
        return o instanceof class_1293 e && e.type.comp_349() == type.comp_349() && e.duration == duration && e.amplifier == amplifier
                && e.ambient == ambient && e.showParticles == showParticles && e.showIcon == showIcon;
    }
    @Override public int hashCode() { return (type.comp_349().hashCode() * 31 + duration) * 31 + amplifier; }
    /**
     * Prints the effect as minecraft:id and infinite as -1 (speed, amplifier 1, duration 100 gives
     * "minecraft:speed x 2, Duration: 100"), where the game prints the translation key and
     * "infinite".
     */
    @Override public String toString() { return type.comp_349() + (amplifier > 0 ? " x " + (amplifier + 1) : "") + ", Duration: " + duration; }
}
