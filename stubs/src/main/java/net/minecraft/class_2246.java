// Stand-in for Minecraft's Blocks (not served by any registry): air (unset positions above y=0) and stone (the floor below y=0).
package net.minecraft;

public final class class_2246 {
    private class_2246() {}
    public static final class_2248 field_10124 = class_2378.method_10230(class_7923.field_41175, class_2960.method_60656("air"), new class_2248(true));
    public static final class_2248 field_10340 = class_2378.method_10230(class_7923.field_41175, class_2960.method_60656("stone"), new class_2248());
}
