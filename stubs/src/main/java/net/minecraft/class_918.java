// Stand-in for Minecraft's ItemRenderer (not served by any registry): item drawing is a no-op apart from its model lookup.
package net.minecraft;

public class class_918 {
    private final class_763 models = new class_763();

    public class_763 method_4012() { return models; }

    public void method_23178(class_1799 stack, class_811 mode, int light, int overlay, class_4587 matrices, class_4597 consumers, class_1937 world, int seed) {
        if (stack.method_7960()) return;
        method_23179(stack, mode, false, matrices, consumers, light, overlay, models.method_3308(stack));
    }

    public void method_23179(class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices, class_4597 consumers, int light, int overlay, class_1087 model) {}
}
