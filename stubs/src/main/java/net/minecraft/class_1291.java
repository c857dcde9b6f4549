// Stand-in for Minecraft's StatusEffect (not served by any registry): an effect kind with its category, colour and name.
package net.minecraft;

public class class_1291 {
    private final class_4081 category;
    private final int color;
    String name = "effect";

    public class_1291(class_4081 category, int color) { this.category = category; this.color = color; }

    /** getCategory */
    public class_4081 method_18792() { return category; }
    /** getColor */
    public int method_5556() { return color; }
    @Override public String toString() { return name; }
}
