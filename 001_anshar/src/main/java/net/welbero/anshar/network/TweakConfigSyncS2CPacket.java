/*
 * Sends a whole map of named double settings as one payload under anshar:tweak_config_sync; write
 * serialises every entry and read rebuilds the map, both reached through CODEC.
 */
package net.welbero.anshar.network;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TweakConfigSyncS2CPacket(Map<String, Double> values) implements class_8710 {
    public static final class_2960 TWEAK_CONFIG_SYNC_ID = class_2960.method_60655("anshar", "tweak_config_sync");
    public static final class_8710.class_9154<TweakConfigSyncS2CPacket> ID = new class_8710.class_9154<>(TWEAK_CONFIG_SYNC_ID);
    public static final class_9139<class_9129, TweakConfigSyncS2CPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> packet.write(buf),
            TweakConfigSyncS2CPacket::read
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public void write(class_2540 buf) {
        // Each entry is written as its key string followed by its double, so read must use the
        // matching string and double readers in the same order.
        buf.method_34063(values, (out, key) -> out.method_10814(key), (out, value) -> out.method_52940(value));
    }

    public static TweakConfigSyncS2CPacket read(class_2540 buf) {
        // The rebuilt map is a HashMap, so the receiver gets the same entries but no guaranteed
        // iteration order.
        Map<String, Double> map = buf.method_34069(HashMap::new, in -> in.method_19772(), in -> in.readDouble());
        return new TweakConfigSyncS2CPacket(map);
    }
}
