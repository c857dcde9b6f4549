/*
 * Server-to-client payload that delivers a text result for one gambler session in a given
 * dimension. The inline codec writes the dimension identifier, then the session UUID, then the
 * text through the registry-aware text codec. Decoding reads them back in that same order, so
 * reordering only one side would misread every packet.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_8824;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GamblerItemResultS2CPacket(class_2960 dimension, UUID session, class_2561 message) implements class_8710 {
    public static final class_8710.class_9154<GamblerItemResultS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "gambler_item_result"));
    public static final class_9139<class_9129, GamblerItemResultS2CPacket> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_10812(payload.dimension());
                buffer.method_10797(payload.session());
                class_8824.field_48540.encode(buffer, payload.message());
            },
            buffer -> new GamblerItemResultS2CPacket(
                    buffer.method_10810(),
                    buffer.method_10790(),
                    class_8824.field_48540.decode(buffer)
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
