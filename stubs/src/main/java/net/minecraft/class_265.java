// Stand-in for Minecraft's VoxelShape (not served by any registry): a block shape made of at most one box.
package net.minecraft;

public class class_265 {
    private final class_238 box;

    class_265(class_238 box) { this.box = box; }
    public boolean method_1110() { return box == null; }
    /** getBoundingBox; throws on an empty shape as Minecraft does */
    public class_238 method_1107() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }
    public class_265 method_1096(double x, double y, double z) { return box == null ? this : new class_265(box.method_989(x, y, z)); }
}
