// Stand-in for Minecraft's VertexFormat (not served by any registry): a named list of vertex elements, with its draw modes.
package net.minecraft;

import java.util.List;

public class class_293 {
    public final String name;
    public final List<String> elements;

    public class_293(String name, List<String> elements) { this.name = name; this.elements = List.copyOf(elements); }

    @Override public String toString() { return name + elements; }

    /** How vertices are grouped into primitives. */
    public enum class_5596 {
        field_27377(2), field_27378(2), field_27379(3), field_27380(3), field_27381(3), field_27382(4);

        public final int vertexCount;

        class_5596(int vertexCount) { this.vertexCount = vertexCount; }
    }
}
