// Stand-in for Minecraft's Window (not served by any registry): fixed window and framebuffer sizes; no native window (handle 0).
package net.minecraft;

public class class_1041 {
    private final int width, height;
    private final double scale;

    public class_1041(int width, int height, double scale) { this.width = width; this.height = height; this.scale = scale; }

    public long method_4490() { return 0L; }
    public int method_4489() { return width; }
    public int method_4506() { return height; }
    public int method_4486() { return (int) Math.ceil(width / scale); }
    public int method_4502() { return (int) Math.ceil(height / scale); }
}
