// Stand-in for Minecraft's BuiltinModelItemRenderer (not served by any registry): draws items whose model is code; the base draws nothing.
package net.minecraft;

public class class_756 {
    public class_756() {}

    public void method_3166(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 consumers, int light, int overlay) {}
}
