// Stand-in for noellesroles' BroadcastMessageS2CPacket (not served by any registry): a message every client shows as an announcement.
package org.agmas.noellesroles.packet;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record BroadcastMessageS2CPacket(class_2561 message) implements class_8710 {
    public static final class_8710.class_9154<BroadcastMessageS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("noellesroles", "broadcast_message"));
    public static final class_9139<class_9129, BroadcastMessageS2CPacket> CODEC = class_9139.method_56438(
            (payload, buffer) -> class_8824.field_48540.encode(buffer, payload.message), buffer -> new BroadcastMessageS2CPacket(class_8824.field_48540.decode(buffer)));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
