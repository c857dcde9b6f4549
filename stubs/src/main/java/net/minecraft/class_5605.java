// Stand-in for Minecraft's Dilation (not served by any registry): how far a model box is grown on each axis.
package net.minecraft;

public class class_5605 {
    public static final class_5605 field_27715 = new class_5605(0.0F);
    final float radiusX, radiusY, radiusZ;

    public class_5605(float radius) { this(radius, radius, radius); }

    public class_5605(float x, float y, float z) { this.radiusX = x; this.radiusY = y; this.radiusZ = z; }

}
