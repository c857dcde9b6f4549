// Stand-in for Minecraft's ModelPart (not served by any registry): a tree of named parts with boxes, pivot, rotation and visibility; drawing sends nothing.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class class_630 {
    public float field_3657, field_3656, field_3655;
    public float field_3654, field_3675, field_3674;
    public boolean field_3665 = true;
    private final List<float[]> cuboids;
    private final Map<String, class_630> children;

    public class_630(List<float[]> cuboids, Map<String, class_630> children) { this.cuboids = List.copyOf(cuboids); this.children = Map.copyOf(children); }

    public class_630 method_32086(String name) {
        class_630 child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void method_33425(float pitch, float yaw, float roll) { field_3654 = pitch; field_3675 = yaw; field_3674 = roll; }

    public void method_2851(float x, float y, float z) { field_3657 = x; field_3656 = y; field_3655 = z; }

    public void method_17138(class_630 other) {
        field_3654 = other.field_3654; field_3675 = other.field_3675; field_3674 = other.field_3674;
        field_3657 = other.field_3657; field_3656 = other.field_3656; field_3655 = other.field_3655;
    }

    /** Applies this part's pivot and rotation to the matrices. */
    public void method_22703(class_4587 matrices) {
        matrices.method_46416(field_3657 / 16f, field_3656 / 16f, field_3655 / 16f);
        if (field_3654 != 0 || field_3675 != 0 || field_3674 != 0)
            matrices.method_22907(new org.joml.Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
    }

    public void method_22699(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        if (!field_3665 || cuboids.isEmpty() && children.isEmpty()) return;
        matrices.method_22903();
        method_22703(matrices);
        for (class_630 child : children.values()) child.method_22699(matrices, vertices, light, overlay, color);
        matrices.method_22909();
    }

    /**
     * Not in Minecraft's ModelPart: it counts the raw box arrays this stub keeps.
     */
    public int cuboidCount() { return cuboids.size(); }
}
