package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A Kira skill: 0 bomb one (at blockPos), 1 heart attack, 2 bites the dust (on target). blockPos
 * and target may be null; each is written as a presence flag followed by the value.
 */
public record KiraAbilityC2SPacket(int skill, class_2338 blockPos, UUID target) implements class_8710 {
    public static final class_8710.class_9154<KiraAbilityC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "kira_ability"));
    public static final class_9139<class_9129, KiraAbilityC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
                buffer.method_10804(packet.skill);
                buffer.method_52964(packet.blockPos != null);
                if (packet.blockPos != null) buffer.method_10791(packet.blockPos.method_10063());
                buffer.method_52964(packet.target != null);
                if (packet.target != null) buffer.method_10797(packet.target);
            },
            // Java evaluates the arguments left to right, the order they were written in.
            buffer -> new KiraAbilityC2SPacket(buffer.method_10816(),
                    buffer.readBoolean() ? class_2338.method_10092(buffer.method_10792()) : null,
                    buffer.readBoolean() ? buffer.method_10790() : null)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
