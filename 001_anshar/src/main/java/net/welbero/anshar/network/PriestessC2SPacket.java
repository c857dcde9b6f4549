package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * An identity guess about a player: guess is a role id, a notebook query, or one of the commands
 * "@open" and "@inherit". Requests about no one carry the all-zero UUID.
 */
public record PriestessC2SPacket(UUID player, String guess) implements class_8710 {
    public static final class_8710.class_9154<PriestessC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "priestess"));
    public static final class_9139<class_9129, PriestessC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
                buffer.method_10797(packet.player);
                buffer.method_10814(packet.guess);
            },
            buffer -> new PriestessC2SPacket(buffer.method_10790(), buffer.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
