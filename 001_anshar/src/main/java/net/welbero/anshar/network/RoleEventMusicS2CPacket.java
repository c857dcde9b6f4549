/*
 * Server-to-client payload that names a sound by identifier and says whether it is playing; the
 * inline codec writes the identifier, then the boolean, and reads them back in that order.
 */
package net.welbero.anshar.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RoleEventMusicS2CPacket(class_2960 sound, boolean playing) implements class_8710 {
    public static final class_8710.class_9154<RoleEventMusicS2CPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("anshar", "role_event_music"));
    public static final class_9139<class_9129, RoleEventMusicS2CPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
                buffer.method_10812(packet.sound()); buffer.method_52964(packet.playing());
            }, buffer -> new RoleEventMusicS2CPacket(buffer.method_10810(), buffer.readBoolean()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
