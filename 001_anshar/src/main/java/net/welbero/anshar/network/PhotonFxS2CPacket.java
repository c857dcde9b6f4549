/*
 * Server-to-client payload describing an effect between two points: actor and target UUIDs, centre
 * and end positions, yaw, a profile name, color, shape, phase, duration, radius and a gesture
 * flag. write and read must keep the same field order. Decoding applies no range checks beyond the
 * profile length, and valid() is the separate check for an instance's values.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.welbero.anshar.visual.FxPhase;
import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record PhotonFxS2CPacket(UUID actor, UUID target, class_243 center, class_243 end, float yaw, String profile,
        int color, int shape, int phase, int duration, float radius, boolean gesture) implements class_8710 {
    public static final UUID NONE = new UUID(0L, 0L);
    public static final class_8710.class_9154<PhotonFxS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "photon_fx_v1"));
    public static final class_9139<class_9129, PhotonFxS2CPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> packet.write(buffer), buffer -> read(buffer));

    private void write(class_2540 buffer) {
        buffer.method_10797(actor);
        buffer.method_10797(target);
        writePos(buffer, center); writePos(buffer, end);
        // The profile string is capped at 48 characters on both write and read, which matches the
        // 1 to 48 length that valid() requires.
        buffer.method_52941(yaw); buffer.method_10788(profile, 48);
        buffer.method_53002(color); buffer.method_10804(shape); buffer.method_10804(phase); buffer.method_10804(duration);
        buffer.method_52941(radius); buffer.method_52964(gesture);
    }

    private static PhotonFxS2CPacket read(class_2540 buffer) {
        return new PhotonFxS2CPacket(buffer.method_10790(), buffer.method_10790(), readPos(buffer), readPos(buffer),
                buffer.readFloat(), buffer.method_10800(48), buffer.readInt(), buffer.method_10816(),
                buffer.method_10816(), buffer.method_10816(), buffer.readFloat(), buffer.readBoolean());
    }

    private static void writePos(class_2540 b, class_243 v) { b.method_52940(v.field_1352); b.method_52940(v.field_1351); b.method_52940(v.field_1350); }
    private static class_243 readPos(class_2540 b) { return new class_243(b.readDouble(), b.readDouble(), b.readDouble()); }

    /** Checks that positions, profile, shape, phase, duration and radius are in range; a gesture is only allowed in the cast phase. */
    public boolean valid() {
        // Every condition must hold. The squared distance from center to end must be at most 4096,
        // so end may lie at most 64 blocks from center; shape must be 0..21, duration 1..160 and
        // radius above 0 up to 24.
        return finite(center) && finite(end) && Float.isFinite(yaw) && profile.matches("[a-z0-9_]{1,48}")
                && shape >= 0 && shape <= 21 && FxPhase.fromId(phase) != null && duration > 0 && duration <= 160
                && Float.isFinite(radius) && radius > 0.0F && radius <= 24.0F && center.method_1025(end) <= 4_096.0D
                && (!gesture || phase == FxPhase.CAST.id);
    }

    /**
     * Besides rejecting NaN and infinities, it bounds the x and z coordinates to 30,000,000 and y
     * to 2,048 in absolute value, so a centre at y = 3000 fails.
     */
    private static boolean finite(class_243 v) {
        return Double.isFinite(v.field_1352) && Double.isFinite(v.field_1351) && Double.isFinite(v.field_1350)
                && Math.abs(v.field_1352) <= 30_000_000.0D && Math.abs(v.field_1350) <= 30_000_000.0D && Math.abs(v.field_1351) <= 2_048.0D;
    }

    @Override public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }
}
