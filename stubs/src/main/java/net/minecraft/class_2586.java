// Stand-in for Minecraft's BlockEntity (not served by any registry): extra data attached to one block position of a world.
package net.minecraft;

public class class_2586 {
    private final class_2591<?> type;
    protected final class_2338 field_11867;
    private final class_2680 state;
    protected class_1937 field_11863;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) { this.type = type; this.field_11867 = pos.method_10062(); this.state = state; }
    /** A block entity with no type, over air (for blocks the stand-in world does not model). */
    public class_2586(class_2338 pos) { this(null, pos, class_2246.field_10124.method_9564()); }
    public class_2338 method_11016() { return field_11867; }
    public void method_31662(class_1937 world) { this.field_11863 = world; }
}
