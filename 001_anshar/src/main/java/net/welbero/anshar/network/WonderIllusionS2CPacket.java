/*
 * Sends an illusion state for one owner UUID from server to client: an on/off flag, a position, a
 * facing given as yaw and pitch, and a duration in ticks. CODEC pairs write with read to serialize
 * the record's components. ID is the payload type that the overridden method returns.
 */
package net.welbero.anshar.network;

import java.util.UUID;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record WonderIllusionS2CPacket(
        UUID owner,
        boolean active,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        int durationTicks
) implements class_8710 {
    /**
     * The payload is keyed by namespace anshar and path wonder_illusion, and both sides must
     * register this same identifier.
     */
    public static final class_8710.class_9154<WonderIllusionS2CPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "wonder_illusion"));
    public static final class_9139<class_9129, WonderIllusionS2CPacket> CODEC = class_9139.method_56438(WonderIllusionS2CPacket::write, WonderIllusionS2CPacket::read);

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    private void write(class_2540 buf) {
        buf.method_10797(owner);
        buf.method_52964(active);
        buf.method_52940(x);
        buf.method_52940(y);
        buf.method_52940(z);
        buf.method_52941(yaw);
        buf.method_52941(pitch);
        buf.method_10804(durationTicks);
    }

    /**
     * Constructor arguments are read in exactly the order write emits them: owner, flag, three
     * doubles, two floats, then duration. Reordering either side breaks decoding.
     */
    private static WonderIllusionS2CPacket read(class_2540 buf) {
        return new WonderIllusionS2CPacket(
                buf.method_10790(),
                buf.readBoolean(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readDouble(),
                buf.readFloat(),
                buf.readFloat(),
                buf.method_10816()
        );
    }
}
