// Stand-in for wathe's TaskCompletePayload (not served by any registry): tells a client which mood task it just completed.
package dev.doctor4t.wathe.util;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TaskCompletePayload(int task) implements class_8710 {
    public static final class_8710.class_9154<TaskCompletePayload> ID = new class_8710.class_9154<>(class_2960.method_60655("wathe", "task_complete"));
    public static final class_9139<class_9129, TaskCompletePayload> CODEC = class_9139.method_56438(
            (payload, buffer) -> buffer.method_10804(payload.task), buffer -> new TaskCompletePayload(buffer.method_10816()));

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
