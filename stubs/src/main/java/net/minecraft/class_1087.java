// Stand-in for Minecraft's BakedModel (not served by any registry): a baked model by id; builtin models are drawn by code instead of quads.
package net.minecraft;

public class class_1087 {
    private final class_2960 id;
    private final boolean builtin;

    public class_1087(class_2960 id, boolean builtin) { this.id = id; this.builtin = builtin; }

    public boolean method_4713() { return builtin; }
    public class_2960 id() { return id; }
}
