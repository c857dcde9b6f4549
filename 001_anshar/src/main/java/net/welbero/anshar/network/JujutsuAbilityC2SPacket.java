package net.welbero.anshar.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A Jujutsu technique key: 0 primary, 1 secondary, 2 domain, 3 the extra Sukuna key. The server
 * checks the sender's role and the range.
 */
public record JujutsuAbilityC2SPacket(int skill) implements class_8710 {
    public static final class_8710.class_9154<JujutsuAbilityC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "jujutsu_ability"));
    public static final class_9139<class_9129, JujutsuAbilityC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> buffer.method_10804(packet.skill),
            buffer -> new JujutsuAbilityC2SPacket(buffer.method_10816())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
