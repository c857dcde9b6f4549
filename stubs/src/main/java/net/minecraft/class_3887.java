// Stand-in for Minecraft's FeatureRenderer (not served by any registry): an extra layer drawn on top of an entity model (held items, armour, ...).
package net.minecraft;

public abstract class class_3887<T extends class_1297, M extends class_583<T>> {
    private final class_897<?> field_17155;

    protected class_3887(class_897<?> context) { this.field_17155 = context; }

    public abstract void method_4199(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch);
}
