// Stand-in for Minecraft's TridentItem (not served by any registry): thrown on use (the host's one server item use stands for charge-then-release), along the user's look.
package net.minecraft;

public class class_1835 extends class_1792 {
    public class_1835(class_1793 settings) { super(settings); }

    /** use: a trident entity carrying the stack is thrown at 2.5 along the look; the stack leaves the hand unless in creative */
    @Override public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        if (world.field_9236) return class_1271.method_22428(stack);
        class_1685 trident = new class_1685(world, user, stack);
        trident.method_24919(user, user.method_36455(), user.method_36454(), 0.0F, 2.5F, 1.0F);
        if (!world.method_8649(trident)) return class_1271.method_22431(stack);
        if (!user.method_31549().field_7477) stack.method_7934(1);
        return class_1271.method_22428(stack);
    }
}
