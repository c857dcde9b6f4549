/*
 * Client-to-server payload that names the target of a gambler session by UUID; the codec delegates
 * to write and read, which carry only that UUID.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GamblerStartC2SPacket(UUID target) implements class_8710 {
    public static final class_8710.class_9154<GamblerStartC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "gambler_start"));
    public static final class_9139<class_9129, GamblerStartC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> packet.write(buffer),
            buffer -> read(buffer)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private void write(class_2540 buf) {
        buf.method_10797(target);
    }

    /**
     * The decoded UUID is not checked here, so whatever value the client sends reaches the
     * receiver.
     */
    private static GamblerStartC2SPacket read(class_2540 buf) {
        return new GamblerStartC2SPacket(buf.method_10790());
    }
}
