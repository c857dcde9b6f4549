/*
 * Server-to-client payload with one boolean, notebook, written and read inline by the codec; its
 * id is built through AnsharIds.id rather than with an explicit namespace like the other payloads.
 */
package net.welbero.anshar.network;

import net.welbero.anshar.bridge.AnsharIds;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record IdentityScreenS2CPacket(boolean notebook) implements class_8710 {
    public static final class_8710.class_9154<IdentityScreenS2CPacket> ID =
            new class_8710.class_9154<>(AnsharIds.id("identity_screen"));
    public static final class_9139<class_9129, IdentityScreenS2CPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> buffer.method_52964(packet.notebook),
            buffer -> new IdentityScreenS2CPacket(buffer.readBoolean())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
