// Stand-in for Minecraft's NbtIntArray (not served by any registry): an int-array NBT value.
package net.minecraft;

import java.util.Arrays;

public final class class_2495 implements class_2520 {
    private final int[] values;

    /**
     * Clones the array, unlike Minecraft, whose constructor keeps the caller's array.
     */
    public class_2495(int[] values) { this.values = values.clone(); }
    public int[] method_10588() { return values; }
    @Override public byte method_10711() { return field_33261; }
    @Override public class_2520 method_10707() { return new class_2495(values); }
    @Override public String method_10714() { return toString(); }
    @Override public boolean equals(Object o) { return o instanceof class_2495 a && Arrays.equals(a.values, values); }
    @Override public int hashCode() { return Arrays.hashCode(values); }
    @Override public String toString() { return "[I;" + Arrays.toString(values).replaceAll("[\\[\\] ]", "") + "]"; }
}
