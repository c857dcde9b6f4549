/*
 * Sends one target UUID to the server under anshar:scp_049.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The player SCP-049 acts on; on sre, its own UUID means itself.
 */
public record Scp049C2SPacket(UUID target) implements class_8710 {
    public static final class_8710.class_9154<Scp049C2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "scp_049"));
    /**
     * Encodes only the UUID with no presence flag; a sender that means itself passes its own UUID
     * rather than null.
     */
    public static final class_9139<class_9129, Scp049C2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> buffer.method_10797(packet.target),
            buffer -> new Scp049C2SPacket(buffer.method_10790())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
