/*
 * Sends one entity UUID, playerBody, from client to server under the id anshar:wanderer, and
 * method_56479 returns that ID.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The body whose sight unlocks the wanderer's knife, by entity UUID.
 */
public record WandererC2SPacket(UUID playerBody) implements class_8710 {
    public static final class_8710.class_9154<WandererC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "wanderer"));
    /**
     * Only playerBody goes into the buffer, written by method_10797 and read by method_10790, so
     * the decoded record is built from that single value.
     */
    public static final class_9139<class_9129, WandererC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> buffer.method_10797(packet.playerBody),
            buffer -> new WandererC2SPacket(buffer.method_10790())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
