// Stand-in for noellesroles' GuessC2SPacket (not served by any registry): a guesser's claim that a player holds a given role.
package org.agmas.noellesroles.packet;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GuessC2SPacket(UUID target, class_2960 role) implements class_8710 {
    public static final class_8710.class_9154<GuessC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("noellesroles", "guess"));
    public static final class_9139<class_9129, GuessC2SPacket> CODEC = class_9139.method_56438(
            (payload, buffer) -> { buffer.method_10797(payload.target); buffer.method_10812(payload.role); },
            buffer -> new GuessC2SPacket(buffer.method_10790(), buffer.method_10810()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
