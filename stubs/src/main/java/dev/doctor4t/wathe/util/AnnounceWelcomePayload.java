// Stand-in for wathe's AnnounceWelcomePayload (not served by any registry): the role announcement a client shows at round start.
package dev.doctor4t.wathe.util;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record AnnounceWelcomePayload(int role, int killers, int targets) implements class_8710 {
    public static final class_8710.class_9154<AnnounceWelcomePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("wathe", "announce_welcome"));
    public static final class_9139<class_9129, AnnounceWelcomePayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> { buffer.method_10804(payload.role); buffer.method_10804(payload.killers); buffer.method_10804(payload.targets); },
            buffer -> new AnnounceWelcomePayload(buffer.method_10816(), buffer.method_10816(), buffer.method_10816()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
