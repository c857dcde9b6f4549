// Stand-in for Minecraft's EntityModel (not served by any registry): a model for an entity: its render layer per texture, pose and drawing.
package net.minecraft;

import java.util.function.Function;

public abstract class class_583<T extends class_1297> {
    protected final Function<class_2960, class_1921> field_21343;

    protected class_583() { this(class_1921::method_23578); }

    protected class_583(Function<class_2960, class_1921> layerFactory) { this.field_21343 = layerFactory; }

    public final class_1921 method_23500(class_2960 texture) { return field_21343.apply(texture); }

    public abstract void method_2819(T entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch);

    public abstract void method_2828(class_4587 matrices, class_4588 vertices, int light, int overlay, int color);

    public final void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) { method_2828(matrices, vertices, light, overlay, -1); }
}
