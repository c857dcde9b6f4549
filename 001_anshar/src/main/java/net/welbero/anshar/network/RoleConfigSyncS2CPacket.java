/*
 * Server-to-client payload carrying a map from role id strings to integer weights. write emits the
 * map through the buffer's map writer, with each key as a string and each value as a plain int.
 * read rebuilds the map into a new HashMap, reading each key and its value in that same order.
 */
package net.welbero.anshar.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record RoleConfigSyncS2CPacket(Map<String, Integer> weights) implements class_8710 {
    public static final class_2960 ROLE_CONFIG_SYNC_ID = class_2960.method_60655("anshar", "role_config_sync");
    public static final class_8710.class_9154<RoleConfigSyncS2CPacket> ID = new class_8710.class_9154<>(ROLE_CONFIG_SYNC_ID);
    public static final class_9139<class_9129, RoleConfigSyncS2CPacket> CODEC =
            class_9139.method_56438(
                    (packet, buf) -> packet.write(buf),
                    buf -> read(buf)
            );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }

    /**
     * Entries go out in the map's iteration order; read does not keep that order, because it
     * collects the entries into a HashMap.
     */
    public void write(class_2540 buf) {
        buf.method_34063(weights,
                (b, k) -> b.method_10814(k),
                (b, v) -> b.method_53002(v));
    }

    public static RoleConfigSyncS2CPacket read(class_2540 buf) {
        Map<String, Integer> map = buf.method_34069(
                HashMap::new,
                b -> b.method_19772(),
                b -> b.readInt());
        return new RoleConfigSyncS2CPacket(map);
    }
}
