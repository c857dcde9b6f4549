// Stand-in for Minecraft's HeldItemFeatureRenderer (not served by any registry): draws what a living entity holds in each hand.
package net.minecraft;

public class class_989<T extends class_1309, M extends class_583<T>> extends class_3887<T, M> {
    private final class_759 field_38906;

    public class_989(class_897<?> context, class_759 heldItemRenderer) {
        super(context);
        this.field_38906 = heldItemRenderer;
    }

    @Override
    public final void method_4199(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        method_17162(matrices, consumers, light, entity, limbAngle, limbDistance, tickDelta, animationProgress, headYaw, headPitch);
    }

    public void method_17162(class_4587 matrices, class_4597 consumers, int light, T entity, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        boolean rightHanded = entity.method_6068() == class_1306.field_6183;
        class_1799 left = rightHanded ? entity.method_6079() : entity.method_6047();
        class_1799 right = rightHanded ? entity.method_6047() : entity.method_6079();
        if (left.method_7960() && right.method_7960()) return;
        matrices.method_22903();
        method_4192(entity, right, class_811.field_4320, class_1306.field_6183, matrices, consumers, light);
        method_4192(entity, left, class_811.field_4323, class_1306.field_6182, matrices, consumers, light);
        matrices.method_22909();
    }

    protected void method_4192(class_1309 entity, class_1799 stack, class_811 mode, class_1306 arm, class_4587 matrices, class_4597 consumers, int light) {
        if (stack.method_7960()) return;
        matrices.method_22903();
        // Only this X turn is kept: the game also moves the stack to the model's arm, turns it
        // half round about Y and shifts it into the hand.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90.0F));
        field_38906.method_3233(entity, stack, mode, arm == class_1306.field_6182, matrices, consumers, light);
        matrices.method_22909();
    }
}
