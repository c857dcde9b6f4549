package net.welbero.anshar.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The role ability key was pressed; the server works out what the sender's role does with it.
 */
public record AbilityC2SPacket() implements class_8710 {
    public static final class_8710.class_9154<AbilityC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "ability"));
    public static final class_9139<class_9129, AbilityC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> {
            },
            buffer -> new AbilityC2SPacket()
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
