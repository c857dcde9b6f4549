// Stand-in for wathe's StoreBuyPayload (not served by any registry): a client's request to buy shop entry number {@code index}.
package dev.doctor4t.wathe.util;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record StoreBuyPayload(int index) implements class_8710 {
    public static final class_8710.class_9154<StoreBuyPayload> ID = new class_8710.class_9154<>(class_2960.method_60655("wathe", "store_buy"));
    public static final class_9139<class_9129, StoreBuyPayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> buffer.method_10804(payload.index), buffer -> new StoreBuyPayload(buffer.method_10816()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
