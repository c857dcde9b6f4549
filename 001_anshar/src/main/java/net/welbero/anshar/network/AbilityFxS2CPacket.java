/*
 * Server-to-client payload for a visual effect tied to one actor: the actor's UUID, a centre
 * position, a yaw, a packed color and a shape number. The codec hands encoding to write and
 * decoding to read. Both must keep the same field order: UUID, three doubles for x, y and z, the
 * float yaw, the int color, then the shape.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AbilityFxS2CPacket(UUID actor, class_243 center, float yaw, int color, int shape) implements class_8710 {
    public static final class_8710.class_9154<AbilityFxS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "ability_fx"));
    public static final class_9139<class_9129, AbilityFxS2CPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> packet.write(buffer),
            buffer -> read(buffer)
    );

    private void write(class_2540 buffer) {
        buffer.method_10797(actor);
        buffer.method_52940(center.field_1352);
        buffer.method_52940(center.field_1351);
        buffer.method_52940(center.field_1350);
        buffer.method_52941(yaw);
        buffer.method_53002(color);
        buffer.method_10804(shape);
    }

    private static AbilityFxS2CPacket read(class_2540 buffer) {
        // Reads fields in exactly the order write emits them, with no range checks, so any color
        // or shape value the sender wrote comes back unchanged.
        return new AbilityFxS2CPacket(
                buffer.method_10790(),
                new class_243(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()),
                buffer.readFloat(),
                buffer.readInt(),
                buffer.method_10816()
        );
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
