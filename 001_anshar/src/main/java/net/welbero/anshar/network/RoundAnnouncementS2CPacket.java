/*
 * Server-to-client payload announcing a round message: the dimension, the round UUID, a clear
 * flag, the message text and a color. The codec writes and reads these fields in order and uses
 * the registry-aware text codec for the message. Every instance, including decoded ones, passes
 * through the compact constructor before use.
 */
package net.welbero.anshar.network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** A round message for one dimension; the color keeps only its RGB bits. */
public record RoundAnnouncementS2CPacket(class_2960 dimension, UUID round, boolean clear,
        class_2561 message, int color) implements class_8710 {
    public static final class_8710.class_9154<RoundAnnouncementS2CPacket> ID =
            new class_8710.class_9154<>(class_2960.method_60655("anshar", "round_announcement"));
    public static final class_9139<class_9129, RoundAnnouncementS2CPacket> CODEC = class_9139.method_56438(
            (RoundAnnouncementS2CPacket packet, class_9129 buffer) -> {
                buffer.method_10812(packet.dimension());
                buffer.method_10797(packet.round());
                buffer.method_52964(packet.clear());
                class_8824.field_48540.encode(buffer, packet.message());
                buffer.method_53002(packet.color());
            },
            buffer -> new RoundAnnouncementS2CPacket(
                    buffer.method_10810(),
                    buffer.method_10790(),
                    buffer.readBoolean(),
                    class_8824.field_48540.decode(buffer),
                    buffer.readInt()
            )
    );

    /**
     * A null dimension, round or message throws a NullPointerException. The mask is applied to
     * every instance, so a decoded color of 0xFF112233 is stored as 0x00112233 and the alpha byte
     * never survives.
     */
    public RoundAnnouncementS2CPacket {
        Objects.requireNonNull(dimension); Objects.requireNonNull(round); Objects.requireNonNull(message);
        color = color & 0x00FFFFFF;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
