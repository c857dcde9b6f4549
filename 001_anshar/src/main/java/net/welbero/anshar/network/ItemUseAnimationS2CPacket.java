/*
 * Server-to-client payload that tells clients which SpringtrapAction a player performs and with
 * which hand. The codec writes the player UUID, then both enums as ordinals, and reads them back
 * in that order. The SpringtrapAction and hand enums must therefore keep the same constant order
 * on both sides.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.welbero.anshar.presentation.SpringtrapAction;
import net.minecraft.class_1268;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record ItemUseAnimationS2CPacket(UUID player, SpringtrapAction action, class_1268 hand) implements class_8710 {
    public static final class_8710.class_9154<ItemUseAnimationS2CPacket> ID = new class_8710.class_9154<>(
            class_2960.method_60655("anshar", "springtrap_action"));
    public static final class_9139<class_9129, ItemUseAnimationS2CPacket> CODEC = class_9139.method_56438(
            (payload, buffer) -> {
                buffer.method_10797(payload.player());
                buffer.method_10817(payload.action());
                buffer.method_10817(payload.hand());
            },
            buffer -> new ItemUseAnimationS2CPacket(
                    buffer.method_10790(),
                    buffer.method_10818(SpringtrapAction.class),
                    buffer.method_10818(class_1268.class)
            )
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
