// Stand-in for Minecraft's ParticleTypes (not served by any registry): the vanilla particle types the mod spawns.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}
    private static class_2400 simple() { return new class_2400(false); }
    private static <T extends class_2394> class_2396<T> typed() { return new class_2396<>(false) {}; }

    /** DUST */ public static final class_2396<class_2390> field_11212 = typed();
    /** ITEM */ public static final class_2396<class_2392> field_11218 = typed();
    public static final class_2400 field_11204 = simple();
    public static final class_2400 field_11207 = simple();
    public static final class_2400 field_11251 = simple();
    public static final class_2400 field_17909 = simple();
    public static final class_2400 field_22246 = simple();
    public static final class_2400 field_22248 = simple();
    public static final class_2400 field_29644 = simple();
}
