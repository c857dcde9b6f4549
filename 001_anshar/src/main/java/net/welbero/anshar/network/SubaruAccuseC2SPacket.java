package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The player Subaru accuses; target may be null. A presence flag comes first, then the UUID when
 * there is one.
 */
public record SubaruAccuseC2SPacket(UUID target) implements class_8710 {
    public static final class_8710.class_9154<SubaruAccuseC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "subaru_accuse"));
    public static final class_9139<class_9129, SubaruAccuseC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
                buffer.method_52964(packet.target != null);
                if (packet.target != null) buffer.method_10797(packet.target);
            },
            buffer -> new SubaruAccuseC2SPacket(buffer.readBoolean() ? buffer.method_10790() : null)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
