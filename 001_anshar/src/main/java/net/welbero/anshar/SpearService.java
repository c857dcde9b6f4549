/*
 * Gives the spear's configured price, truncated to int, and builds a new spear stack on each call.
 * The stack is a base item from class_1802 with its field_49631 component set to the
 * item.anshar.spear text and a boolean spear flag written into its NBT.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridgeUtil;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_9334;

public final class SpearService {
    private SpearService() {}

    public static int price() {
        return (int) AnsharNumericConfig.value("spear_price");
    }

    public static class_1799 stack() {
        class_1799 stack = class_1802.field_8547.method_7854();
        stack.method_57379(
                class_9334.field_49631,
                class_2561.method_43471("item.anshar.spear")
        );
        // setNbt receives a callback that writes the spear flag into the stack's tag.
        AnsharBridgeUtil.setNbt(
                stack,
                tag -> tag.method_10556("spear", true)
        );

        return stack;
    }
}
