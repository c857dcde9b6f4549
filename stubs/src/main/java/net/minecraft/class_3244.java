// Stand-in for Minecraft's ServerPlayNetworkHandler (not served by any registry): a player's connection; packets sent go to the server's packet hook.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3244 {
    public class_3222 field_14140;
    private final MinecraftServer server;
    class_243 field_14119;
    int field_14123;

    public class_3244(MinecraftServer server, class_3222 player) { this.server = server; this.field_14140 = player; player.field_13987 = this; }

    /** getPlayer */
    public class_3222 method_32311() { return field_14140; }
    /** requestTeleport(x, y, z, yaw, pitch): moves the player and waits for the client to confirm */
    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14119 = new class_243(x, y, z);
        field_14123++;
        field_14140.method_5808(x, y, z, yaw, pitch);
    }
    /** sendPacket */
    public void method_14364(class_2596<?> packet) { MinecraftServer.PACKETS.accept(field_14140, packet); }

    /** onPlayerMove: takes the client's position unless a teleport is still pending */
    public void method_12063(class_2828 packet) {
        if (field_14119 != null) return;
        field_14140.method_5814(packet.x(), packet.y(), packet.z());
        field_14140.method_36456(packet.yaw()); field_14140.method_36457(packet.pitch());
    }
    /** onPlayerInput */
    public void method_12067(class_2851 packet) { field_14140.method_5660(packet.sneaking()); }
    /** onPlayerAction */
    public void method_12066(class_2846 packet) {}
    /** onPlayerInteractBlock */
    public void method_12046(class_2885 packet) {
        class_3965 hit = new class_3965(class_243.method_24953(packet.pos()), class_2350.field_11036, packet.pos(), false);
        field_14140.field_13974.method_14262(field_14140, field_14140.method_51469(), field_14140.method_5998(packet.hand()), packet.hand(), hit);
    }
    /** onPlayerInteractItem */
    public void method_12065(class_2886 packet) {
        field_14140.field_13974.method_14256(field_14140, field_14140.method_51469(), field_14140.method_5998(packet.hand()), packet.hand());
    }
    /** onPlayerInteractEntity: an attack or an interaction with the entity of that id */
    public void method_12062(class_2824 packet) {
        class_1297 target = field_14140.method_51469().method_8469(packet.entityId());
        if (target == null) return;
        if (packet.attack()) field_14140.method_7324(target); else target.method_5688(field_14140, class_1268.field_5808);
    }
    /** onClientCommand */
    public void method_12045(class_2848 packet) {
        switch (packet.mode()) {
            case "START_SPRINTING" -> field_14140.method_5728(true);
            case "STOP_SPRINTING" -> field_14140.method_5728(false);
            case "PRESS_SHIFT_KEY" -> field_14140.method_5660(true);
            case "RELEASE_SHIFT_KEY" -> field_14140.method_5660(false);
            default -> {}
        }
    }
    /** onCustomPayload: handed to the server's payload hook */
    public void method_52392(class_2817 packet) { MinecraftServer.PAYLOADS.accept(field_14140, packet.comp_1647()); }
    /** teleport confirmation: clears the pending teleport */
    public void method_12050(int id) { if (id == field_14123) field_14119 = null; }
}
