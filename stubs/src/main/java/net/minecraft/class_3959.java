// Stand-in for Minecraft's RaycastContext (not served by any registry): the segment and shape/fluid options of a block raycast.
package net.minecraft;

public class class_3959 {
    private final class_243 start, end;
    private final class_3960 shapeType;
    private final class_242 fluidHandling;
    private final class_1297 entity;

    public class_3959(class_243 start, class_243 end, class_3960 shapeType, class_242 fluidHandling, class_1297 entity) {
        this.start = start; this.end = end; this.shapeType = shapeType; this.fluidHandling = fluidHandling; this.entity = entity;
    }
    public class_243 method_17750() { return start; }
    public class_243 method_17747() { return end; }

    /** ShapeType */
    public enum class_3960 { field_17558, field_17559, field_23142, field_36338 }
    /** FluidHandling */
    public enum class_242 { field_1348, field_1345, field_1347, field_36336 }
}
