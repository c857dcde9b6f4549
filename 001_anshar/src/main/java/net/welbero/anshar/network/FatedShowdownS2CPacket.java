package net.welbero.anshar.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A fated-showdown music cue: action 0 start, 1 stop, 2 domain clash, 3 duck, 4 to 7 the intro,
 * main, climax and end phases; soundId is the track and fadeTicks the fade or duck length.
 */
public record FatedShowdownS2CPacket(int action, class_2960 soundId, int fadeTicks) implements class_8710 {
    public static final class_8710.class_9154<FatedShowdownS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "fated_showdown"));
    public static final class_9139<class_9129, FatedShowdownS2CPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
                buffer.method_10804(packet.action);
                buffer.method_10812(packet.soundId);
                buffer.method_10804(packet.fadeTicks);
            },
            buffer -> new FatedShowdownS2CPacket(buffer.method_10816(), buffer.method_10810(), buffer.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
