// Stand-in for Minecraft's AbstractSoundInstance (not served by any registry): holds a sound instance's id, category, volume, pitch and position.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_2960 field_5448;
    protected final class_3419 field_5447;
    protected final class_5819 field_38800;
    protected float field_5442 = 1.0F, field_5441 = 1.0F;
    protected double field_5439, field_5450, field_5449;
    protected boolean field_5446, field_18936;
    protected int field_5451;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5478;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) { this(sound.method_14833(), category, random); }

    protected class_1102(class_2960 id, class_3419 category, class_5819 random) {
        this.field_5448 = id; this.field_5447 = category; this.field_38800 = random;
    }

    @Override public class_2960 method_4775() { return field_5448; }
    @Override public class_3419 method_4774() { return field_5447; }
    /**
     * Returns the stored volume as is; the game multiplies it by a value drawn from the chosen
     * sound variant, which this stub never looks up.
     */
    @Override public float method_4781() { return field_5442; }
    @Override public float method_4782() { return field_5441; }
    @Override public double method_4784() { return field_5439; }
    @Override public double method_4779() { return field_5450; }
    @Override public double method_4778() { return field_5449; }
    @Override public boolean method_4786() { return field_5446; }
    @Override public int method_4780() { return field_5451; }
    @Override public class_1113.class_1114 method_4777() { return field_5440; }
    @Override public boolean method_4787() { return field_18936; }

    /**
     * Prefixes the simple class name, where the game prints a fixed SoundInstance prefix.
     */
    @Override public String toString() { return getClass().getSimpleName() + "[" + field_5448 + "]"; }
}
