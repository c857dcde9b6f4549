// Stand-in for Minecraft's ClientPlayerEntity (not served by any registry): the local player, with the client, its network handler and movement input.
package net.minecraft;

public class class_746 extends class_742 {
    protected final class_310 field_3937;
    public final class_634 field_3944;
    public class_744 field_3913 = new class_744();

    public class_746(class_310 client, class_638 world, class_634 networkHandler) {
        super(world, networkHandler.method_2879());
        this.field_3937 = client;
        this.field_3944 = networkHandler;
    }
}
