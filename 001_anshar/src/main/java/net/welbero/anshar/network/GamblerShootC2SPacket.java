/*
 * Client-to-server payload for a shot in a gambler session; its only field, selfShot, crosses the
 * wire as one boolean, emitted by write and restored by read.
 */
package net.welbero.anshar.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GamblerShootC2SPacket(boolean selfShot) implements class_8710 {
    public static final class_8710.class_9154<GamblerShootC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "gambler_shoot"));
    public static final class_9139<class_9129, GamblerShootC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> packet.write(buffer),
            buffer -> read(buffer)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private void write(class_2540 buf) {
        buf.method_52964(selfShot);
    }

    /**
     * There is nothing to validate, since either boolean is a legal value.
     */
    private static GamblerShootC2SPacket read(class_2540 buf) {
        return new GamblerShootC2SPacket(buf.readBoolean());
    }
}
