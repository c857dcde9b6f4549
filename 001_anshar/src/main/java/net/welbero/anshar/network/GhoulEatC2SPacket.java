/*
 * Sends a body's UUID from client to server under the anshar:ghoul_eat id; the codec writes the
 * UUID and reads it back into a new packet.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The body the ghoul (or, on sre, the president) acts on, by entity UUID.
 */
public record GhoulEatC2SPacket(UUID playerBody) implements class_8710 {
    public static final class_8710.class_9154<GhoulEatC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "ghoul_eat"));
    /**
     * The UUID is written with no presence flag, so playerBody must not be null when encoding.
     */
    public static final class_9139<class_9129, GhoulEatC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> buffer.method_10797(packet.playerBody),
            buffer -> new GhoulEatC2SPacket(buffer.method_10790())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
