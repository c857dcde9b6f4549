// Stand-in for Minecraft's ModelPartData (not served by any registry): a model part's boxes, transform and named children, built into a ModelPart.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_5610 {
    private final List<float[]> cuboids;
    private final class_5603 transform;
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    class_5610(List<float[]> cuboids, class_5603 transform) { this.cuboids = List.copyOf(cuboids); this.transform = transform; }

    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610(builder.cuboids, transform);
        children.put(name, child);
        return child;
    }

    /**
     * Texture width and height only pass down to the children here, while in Minecraft they set
     * each box's texture coordinates.
     */
    public class_630 method_32112(int textureWidth, int textureHeight) {
        Map<String, class_630> parts = new LinkedHashMap<>();
        children.forEach((name, data) -> parts.put(name, data.method_32112(textureWidth, textureHeight)));
        class_630 part = new class_630(cuboids, parts);
        part.method_2851(transform.field_27702, transform.field_27703, transform.field_27704);
        part.method_33425(transform.field_27705, transform.field_27706, transform.field_27707);
        return part;
    }
}
