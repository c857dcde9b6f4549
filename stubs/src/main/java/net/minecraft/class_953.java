// Stand-in for Minecraft's FlyingItemEntityRenderer (not served by any registry): draws a thrown item entity as its item stack.
package net.minecraft;

public class class_953<T extends class_1297> extends class_897<T> {
    private final class_918 field_4726;
    private final float field_4727;
    private final boolean field_21742;

    public class_953(class_5617.class_5618 context, float scale, boolean lit) {
        super(context);
        this.field_4726 = context.method_32168();
        this.field_4727 = scale;
        this.field_21742 = lit;
    }

    public class_953(class_5617.class_5618 context) { this(context, 1.0F, false); }

    @Override
    public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light) {
        // Unlike the game's renderer, the item is not turned to face the camera nor hidden in its
        // first ticks near the camera.
        if (entity instanceof class_3856 item) {
            matrices.method_22903();
            matrices.method_22905(field_4727, field_4727, field_4727);
            field_4726.method_23178(item.method_7495(), class_811.field_4318, field_21742 ? 0xF000F0 : light, class_4608.field_21444, matrices, consumers, entity.method_37908(), entity.method_5628());
            matrices.method_22909();
        }
        super.method_3936(entity, yaw, tickDelta, matrices, consumers, light);
    }

    @Override public class_2960 method_3931(T entity) { return class_2960.method_60656("textures/atlas/blocks.png"); }
}
