// Stand-in for Minecraft's NbtString (not served by any registry): a string NBT value.
package net.minecraft;

public record class_2519(String value) implements class_2520 {
    public static class_2519 method_23256(String value) { return new class_2519(value); }
    @Override public byte method_10711() { return field_33258; }
    @Override public class_2520 method_10707() { return this; }
    @Override public String method_10714() { return value; }
    @Override public String toString() { return '"' + value + '"'; }
}
