// Stand-in for Minecraft's Stats (not served by any registry): the stat types the mod increments.
package net.minecraft;

public final class class_3468 {
    private class_3468() {}
    /** USED: items used */
    public static final class_3448<class_1792> field_15372 = new class_3448<>("minecraft.used");
}
