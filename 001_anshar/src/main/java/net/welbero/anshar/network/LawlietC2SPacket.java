package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A Lawliet action (0 is the scan) with an optional target; target may be null. A presence flag
 * comes first, then the UUID when there is one.
 */
public record LawlietC2SPacket(int action, UUID target) implements class_8710 {
    /** Sent by actions that aim at no one. */
    public static final UUID NO_TARGET = new UUID(0L, 0L);
    public static final class_8710.class_9154<LawlietC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "lawliet"));
    public static final class_9139<class_9129, LawlietC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
                buffer.method_10804(packet.action);
                buffer.method_52964(packet.target != null);
                if (packet.target != null) buffer.method_10797(packet.target);
            },
            buffer -> new LawlietC2SPacket(buffer.method_10816(), buffer.readBoolean() ? buffer.method_10790() : null)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
