// Stand-in for Minecraft's ServerPlayerInteractionManager (not served by any registry): runs a player's item use and block use.
package net.minecraft;

public class class_3225 {
    protected final class_3222 field_14008;

    public class_3225(class_3222 player) { this.field_14008 = player; }


    /** interactItem: Fabric's UseItemCallback first (its result stands unless PASS), then the item's use(); a changed stack replaces the one in hand */
    public class_1269 method_14256(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand) {
        class_1271<class_1799> callback = net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.invoker().interact(player, world, hand);
        if (callback.method_5467() != class_1269.field_5811) {
            if (callback.method_5466() != stack) player.method_6122(hand, callback.method_5466());
            return callback.method_5467();
        }
        if (player.method_7325() || stack.method_7960() || player.method_7357().method_7904(stack.method_7909())) return class_1269.field_5811;
        int count = stack.method_7947();
        class_1271<class_1799> result = stack.method_7909().method_7836(world, player, hand);
        class_1799 after = result.method_5466();
        if (after != stack || after.method_7947() != count) player.method_6122(hand, after == null || after.method_7960() ? class_1799.field_8037 : after);
        return result.method_5467();
    }

    /** interactBlock: the held item's useOnBlock() */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hit) {
        if (player.method_7325() || stack.method_7960() || player.method_7357().method_7904(stack.method_7909())) return class_1269.field_5811;
        return stack.method_7909().method_7884(new class_1838(player, hand, hit));
    }
}
