// Stand-in for Minecraft's InteractionEntity (not served by any registry): an invisible box entity players can use or hit, with a width and height.
package net.minecraft;

public class class_8150 extends class_1297 {
    private float width = 1.0F, height = 1.0F;

    public class_8150(class_1299<?> type, class_1937 world) { super(type, world); }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5749(class_2487 nbt) {
        if (nbt.method_10545("width")) width = (float) nbt.method_10574("width");
        if (nbt.method_10545("height")) height = (float) nbt.method_10574("height");
    }
    @Override protected void method_5652(class_2487 nbt) { nbt.method_10549("width", width); nbt.method_10549("height", height); }
    @Override public float method_17681() { return width; }
    @Override public float method_17682() { return height; }
    /** canHit */
    @Override public boolean method_5863() { return true; }
}
