/*
 * Client-to-server payload that sets one role's weight: the role id as a string followed by the
 * weight as a plain int, in that order for both write and read.
 */
package net.welbero.anshar.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RoleConfigUpdateC2SPacket(String roleId, int weight) implements class_8710 {
    public static final class_2960 ROLE_CONFIG_UPDATE_ID = class_2960.method_60655("anshar", "role_config_update");
    public static final class_8710.class_9154<RoleConfigUpdateC2SPacket> ID = new class_8710.class_9154<>(ROLE_CONFIG_UPDATE_ID);
    public static final class_9139<class_9129, RoleConfigUpdateC2SPacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> packet.write(buf),
                    buf -> read(buf)
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    public void write(class_2540 buf) {
        buf.method_10814(roleId);
        buf.method_53002(weight);
    }

    /**
     * Neither the role id nor the weight is checked here, so negative weights or unknown ids reach
     * the receiver unchanged.
     */
    public static RoleConfigUpdateC2SPacket read(class_2540 buf) {
        return new RoleConfigUpdateC2SPacket(buf.method_19772(), buf.readInt());
    }
}
