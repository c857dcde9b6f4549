/*
 * A client-to-server packet with no payload, identified by anshar:regulus_stasis.
 */
package net.welbero.anshar.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Regulus asks for his stasis; it carries nothing.
 */
public record RegulusStasisC2SPacket() implements class_8710 {
    public static final class_8710.class_9154<RegulusStasisC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "regulus_stasis"));
    /**
     * The encoder writes nothing and the decoder builds an empty record, so the packet type alone
     * carries the request.
     */
    public static final class_9139<class_9129, RegulusStasisC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
            },
            buffer -> new RegulusStasisC2SPacket()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
