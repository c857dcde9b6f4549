// Stand-in for Minecraft's ModelPartBuilder (not served by any registry): collects the boxes (with texture offsets) of one model part.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_5606 {
    final List<float[]> cuboids = new ArrayList<>();
    private int u, v;
    private boolean mirror;

    public static class_5606 method_32108() { return new class_5606(); }

    public class_5606 method_32101(int u, int v) { this.u = u; this.v = v; return this; }
    public class_5606 method_32117() { mirror = true; return this; }

    /** Box: u, v, x, y, z, sizeX, sizeY, sizeZ, dilation x, y, z, mirrored. */
    public class_5606 method_32098(float x, float y, float z, float sx, float sy, float sz, class_5605 dilation) {
        cuboids.add(new float[]{u, v, x, y, z, sx, sy, sz, dilation.radiusX, dilation.radiusY, dilation.radiusZ, mirror ? 1 : 0});
        return this;
    }

}
