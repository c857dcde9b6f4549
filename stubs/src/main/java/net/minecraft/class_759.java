// Stand-in for Minecraft's HeldItemRenderer (not served by any registry): draws held items, first-person hands included, through the item renderer.
package net.minecraft;

public class class_759 {
    private final class_310 field_4050;
    private final class_898 field_4046;
    private final class_918 field_4044;

    public class_759(class_310 client, class_898 dispatcher, class_918 itemRenderer) {
        this.field_4050 = client; this.field_4046 = dispatcher; this.field_4044 = itemRenderer;
    }

    public void method_3233(class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices, class_4597 consumers, int light) {
        if (stack.method_7960()) return;
        field_4044.method_23178(stack, mode, light, class_4608.field_21444, matrices, consumers, entity.method_37908(), entity.method_5628());
    }

    /** One hand in first person: moves by swing and equip progress, then draws the item. */
    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress, class_4587 matrices, class_4597 consumers, int light) {
        boolean mainHand = hand == class_1268.field_5808;
        class_1306 arm = mainHand == (player.method_6068() == class_1306.field_6183) ? class_1306.field_6183 : class_1306.field_6182;
        boolean right = arm == class_1306.field_6183;
        matrices.method_22903();
        matrices.method_46416((right ? 1 : -1) * 0.56F, -0.52F + equipProgress * -0.6F, -0.72F);
        if (!item.method_7960())
            method_3233(player, item, right ? class_811.field_4322 : class_811.field_4321, !right, matrices, consumers, light);
        matrices.method_22909();
    }
}
