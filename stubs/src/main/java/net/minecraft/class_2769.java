// Stand-in for Minecraft's Property (not served by any registry): a named block-state property with its value type.
package net.minecraft;

public class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    public class_2769(String name, Class<T> type) { this.name = name; this.type = type; }
    public Class<T> method_11902() { return type; }
    @Override public String toString() { return name; }
}
