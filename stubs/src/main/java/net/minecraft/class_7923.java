// Stand-in for Minecraft's Registries (not served by any registry): the static registries the game and mods register into.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}
    public static final class_2378<class_2248> field_41175 = new class_2378<>(class_7924.field_41254);
    public static final class_2378<class_1792> field_41178 = new class_2378<>(class_7924.field_41197);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>(class_7924.field_41266);
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_7924.field_41225);
    /** PARTICLE_TYPE: holds the particle types (ParticleType values) */
    public static final class_2378<Object> field_41180 = new class_2378<>(class_7924.field_41210);
    public static final class_2378<class_1291> field_41174 = new class_2378<>(class_7924.field_41208);
    public static final class_2378<class_9331<?>> field_49658 = new class_2378<>(class_7924.field_49659);
}
