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

    /** What the server syncs of its own player to this client besides the entity data: copies of the inventory's stacks and the selected slot. */
    @Override
    public void trackFrom(class_1297 server) {
        super.trackFrom(server);
        if (!(server instanceof class_1657 player)) return;
        for (int slot = 0; slot < 41; slot++) method_31548().method_5447(slot, player.method_31548().method_5438(slot).method_7972());
        method_31548().field_7545 = player.method_31548().field_7545;
    }

    /** playSound: a sound the local player makes is heard at once on this client, as ClientPlayerEntity's does. */
    @Override
    public void method_56078(class_3414 sound) {
        if (sound != null && method_37908() instanceof class_638 world) world.method_8486(method_23317(), method_23318(), method_23321(), sound, class_3419.field_15248, 1.0F, 1.0F, false);
    }
}
