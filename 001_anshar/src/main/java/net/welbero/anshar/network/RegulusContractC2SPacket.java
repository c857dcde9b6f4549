/*
 * A client-to-server packet whose only payload is the target UUID, registered as
 * anshar:regulus_contract.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The player Regulus binds with a contract.
 */
public record RegulusContractC2SPacket(UUID target) implements class_8710 {
    public static final class_8710.class_9154<RegulusContractC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "regulus_contract"));
    /**
     * Writes and reads exactly one UUID with no presence flag, unlike the optional-target packets,
     * so target must be set.
     */
    public static final class_9139<class_9129, RegulusContractC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> buffer.method_10797(packet.target),
            buffer -> new RegulusContractC2SPacket(buffer.method_10790())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
