// Stand-in for Minecraft's RenderPhase (not served by any registry): a named piece of render state (nothing is applied).
package net.minecraft;

import java.util.OptionalDouble;

public abstract class class_4668 {
    protected final String name;

    /**
     * Unlike Minecraft's RenderPhase, which also takes begin and end actions that set render
     * state, this takes only a name.
     */
    protected class_4668(String name) { this.name = name; }

    @Override public String toString() { return name; }

    private static class_4668 phase(String name) { return new class_4668(name) {}; }

    protected static final class_4668 field_29433 = phase("program field_29433");
    protected static final class_4668 field_21370 = phase("transparency field_21370");
    protected static final class_4668 field_21346 = phase("depth_test field_21346");
    protected static final class_4668 field_21350 = phase("write_mask field_21350");
    protected static final class_4668 field_21345 = phase("cull field_21345");
    protected static final class_4668 field_25643 = phase("target field_25643");

    /** Line width phase. */
    public static class class_4677 extends class_4668 {
        public final OptionalDouble width;

        public class_4677(OptionalDouble width) { super("line_width"); this.width = width; }
    }
}
