// Stand-in for Minecraft's Block (not served by any registry): a block type with its default state and tags.
package net.minecraft;

public class class_2248 {
    private final class_2680 defaultState = new class_2680(this, java.util.Map.of());
    private final boolean air;

    public class_2248() { this(false); }
    class_2248(boolean air) { this.air = air; }
    /** getDefaultState */
    public class_2680 method_9564() { return defaultState; }
    boolean isAir() { return air; }
    @Override public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
