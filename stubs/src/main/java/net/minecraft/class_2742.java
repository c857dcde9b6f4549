// Stand-in for Minecraft's BedPart (not served by any registry): which half of a bed a block is.
package net.minecraft;

public enum class_2742 {
    field_12557("head"), field_12560("foot");

    private final String name;

    class_2742(String name) { this.name = name; }

    public String method_15434() { return name; }

    @Override public String toString() { return name; }
}
