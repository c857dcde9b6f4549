// Stand-in for Minecraft's ChunkSectionPos (not served by any registry): block coordinate to section (chunk) coordinate.
package net.minecraft;

public final class class_4076 {
    private class_4076() {}
    /** getSectionCoordFloored */
    public static int method_42615(double coord) { return (int) Math.floor(coord) >> 4; }
}
