/*
 * Client-to-server payload naming which GamblerItem.Kind is being used; the constant travels as
 * its ordinal.
 */
package net.welbero.anshar.network;

import net.welbero.anshar.item.GamblerItem;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record GamblerItemUseC2SPacket(GamblerItem.Kind kind) implements class_8710 {
    public static final class_8710.class_9154<GamblerItemUseC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "gambler_item_use"));
    public static final class_9139<class_9129, GamblerItemUseC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> packet.write(buffer),
            buffer -> read(buffer)
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private void write(class_2540 buf) {
        buf.method_10804(kind.ordinal());
    }

    /**
     * Clamps the ordinal into the Kind range instead of throwing, so -3 maps to the first constant
     * and a value past the end maps to the last. Because the ordinal travels and the name does
     * not, both sides must share the same enum order.
     */
    private static GamblerItemUseC2SPacket read(class_2540 buf) {
        int ordinal = buf.method_10816();
        GamblerItem.Kind[] values = GamblerItem.Kind.values();
        return new GamblerItemUseC2SPacket(values[Math.max(0, Math.min(values.length - 1, ordinal))]);
    }
}
