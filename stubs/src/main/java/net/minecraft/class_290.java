// Stand-in for Minecraft's VertexFormats (not served by any registry): the vertex formats the layers use.
package net.minecraft;

import java.util.List;

public class class_290 {
    public static final class_293 field_1580 = new class_293("entity", List.of("position", "color", "uv0", "uv1", "uv2", "normal"));
    public static final class_293 field_29337 = new class_293("lines", List.of("position", "color", "normal"));
}
