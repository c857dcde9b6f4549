// Stand-in for Minecraft's RenderPhase (not served by any registry): a named piece of render state (nothing is applied).
package net.minecraft;

import java.util.OptionalDouble;

public abstract class class_4668 {
    protected final String name;

    protected class_4668(String name) { this.name = name; }

    @Override public String toString() { return name; }

    private static class_4668 phase(String name) { return new class_4668(name) {}; }

    protected static final class_4668 field_29433 = phase("lines_program");
    protected static final class_4668 field_21370 = phase("translucent_transparency");
    protected static final class_4668 field_21346 = phase("no_depth_test");
    protected static final class_4668 field_21350 = phase("color_mask");
    protected static final class_4668 field_21345 = phase("disable_culling");
    protected static final class_4668 field_25643 = phase("item_entity_target");

    /** Line width phase. */
    public static class class_4677 extends class_4668 {
        public final OptionalDouble width;

        public class_4677(OptionalDouble width) { super("line_width"); this.width = width; }
    }
}
