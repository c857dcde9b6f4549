/*
 * An item that hands its use to JackOBonnieService on the server, with a flag saying whether it is
 * the throwable variant. Using it on a block takes the same path as using it in the air.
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

public final class EmberItem extends class_1792 {
    private final boolean throwable;

    public EmberItem(boolean throwable, class_1792.class_1793 settings) {
        super(settings);
        this.throwable = throwable;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client always passes, leaving the outcome to the server.
        if (world.field_9236) {
            return class_1271.method_22427(stack);
        }
        // Only a server player can reach the service; any other player type fails.
        if (!(player instanceof class_3222 serverPlayer)) {
            return class_1271.method_22431(stack);
        }
        // Succeeds only when the service reports that the use happened.
        return JackOBonnieService.useItem(serverPlayer, hand, throwable)
                ? class_1271.method_22428(stack)
                : class_1271.method_22431(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // A block use with no player does nothing.
        if (context.method_8036() == null) return class_1269.field_5811;
        // Reuses the in-air logic and converts the typed result into a plain action result.
        return method_7836(context.method_8045(), context.method_8036(), context.method_20287()).method_5467();
    }
}
