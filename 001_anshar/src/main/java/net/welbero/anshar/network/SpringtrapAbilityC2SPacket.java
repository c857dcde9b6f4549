/*
 * Carries one int key as a payload identified by anshar:springtrap_ability; CODEC wraps write and
 * read so the payload can be encoded into and decoded from a buffer.
 */
package net.welbero.anshar.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record SpringtrapAbilityC2SPacket(int key) implements class_8710 {
    public static final class_2960 SPRINGTRAP_ABILITY_PAYLOAD_ID = class_2960.method_60655("anshar", "springtrap_ability");
    public static final class_8710.class_9154<SpringtrapAbilityC2SPacket> ID = new class_8710.class_9154<>(SPRINGTRAP_ABILITY_PAYLOAD_ID);
    public static final class_9139<class_9129, SpringtrapAbilityC2SPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> packet.write(buf),
            SpringtrapAbilityC2SPacket::read
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    /**
     * Must stay symmetric with read: the single int written here is the only value that read pulls
     * back with readInt, so adding a field means changing both methods.
     */
    public void write(class_2540 buf) {
        buf.method_53002(key);
    }

    public static SpringtrapAbilityC2SPacket read(class_2540 buf) {
        return new SpringtrapAbilityC2SPacket(buf.readInt());
    }
}
