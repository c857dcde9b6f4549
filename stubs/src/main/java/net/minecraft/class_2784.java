// Stand-in for Minecraft's WorldBorder (not served by any registry): a square border around a centre.
package net.minecraft;

public class class_2784 {
    private double centerX, centerZ, size = 5.9999968E7;

    private boolean inside(double x, double z) { return Math.abs(x - centerX) <= size / 2 && Math.abs(z - centerZ) <= size / 2; }
    /** contains(pos) */
    public boolean method_11952(class_2338 pos) { return inside(pos.method_10263() + 0.5, pos.method_10260() + 0.5); }
    /** contains(box) */
    public boolean method_11966(class_238 box) { return inside(box.field_1323, box.field_1321) && inside(box.field_1320, box.field_1324); }
}
