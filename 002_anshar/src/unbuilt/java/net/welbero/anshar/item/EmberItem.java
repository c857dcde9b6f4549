/*
 * Jack-O-Bonnie item that hands its use to JackOBonnieService on the server, passing the hand and
 * whether it is throwable. Using it on a block goes through the same path.
 */
package net.welbero.anshar.item;

import net.welbero.anshar.JackOBonnieService;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

/** Jack-O-Bonnie item; its use is handled by JackOBonnieService. */
public final class EmberItem extends class_1792 {
    private final boolean throwable;

    public EmberItem(boolean throwable, class_1792.class_1793 settings) {
        super(settings);
        this.throwable = throwable;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) {
            // The client passes and leaves the outcome to the server.
            return class_1271.method_22427(stack);
        }
        // The result is consume only when the user is a server player and the service reports
        // success; otherwise the use fails.
        return user instanceof class_3222 player && JackOBonnieService.useItem(player, hand, throwable)
            ? class_1271.method_22428(stack)
            : class_1271.method_22431(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Using the item on a block behaves like using it in the air.
        return context.method_8036() == null
            ? class_1269.field_5811
            : method_7836(context.method_8045(), context.method_8036(), context.method_20287()).method_5467();
    }
}
