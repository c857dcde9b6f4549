// Stand-in for Minecraft's BlockState (not served by any registry): a block with property values; non-air states are full cubes.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) { this.block = block; this.values = Map.copyOf(values); }

    public class_2248 method_26204() { return block; }
    public boolean method_26215() { return block.isAir(); }
    public boolean method_27852(class_2248 b) { return block == b; }
    /** isIn(tag) through the block registry's tag bindings */
    public boolean method_26164(class_6862<class_2248> tag) { return class_7923.field_41175.isIn(block, tag); }
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return property.method_11902().cast(v);
    }
    /**
     * World and position are ignored; in Minecraft, glass and bottom slabs are not solid, here
     * they are.
     */
    public boolean method_26212(class_1937 world, class_2338 pos) { return !method_26215(); }
    public boolean method_26206(class_1937 world, class_2338 pos, class_2350 side) { return !method_26215(); }
    public class_265 method_26218(class_1937 world, class_2338 pos) { return method_26215() ? class_259.method_1073() : class_259.method_1077(); }
    /**
     * Non-air states collide here, even where Minecraft, as for flowers, gives no collision.
     */
    public class_265 method_26220(class_1937 world, class_2338 pos) { return method_26218(world, pos); }
    @Override public String toString() { return block + (values.isEmpty() ? "" : values.toString()); }
}
