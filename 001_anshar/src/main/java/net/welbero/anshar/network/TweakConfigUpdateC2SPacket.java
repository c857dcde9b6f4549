/*
 * Carries a single named setting and its new double value as a payload under
 * anshar:tweak_config_update, encoded and decoded through CODEC.
 */
package net.welbero.anshar.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record TweakConfigUpdateC2SPacket(String key, double value) implements class_8710 {
    public static final class_2960 TWEAK_CONFIG_UPDATE_ID = class_2960.method_60655("anshar", "tweak_config_update");
    public static final class_8710.class_9154<TweakConfigUpdateC2SPacket> ID = new class_8710.class_9154<>(TWEAK_CONFIG_UPDATE_ID);
    public static final class_9139<class_9129, TweakConfigUpdateC2SPacket> CODEC = class_9139.method_56438(
            (packet, buf) -> packet.write(buf),
            TweakConfigUpdateC2SPacket::read
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return ID; }

    public void write(class_2540 buf) {
        // The key goes first and the value second, and read depends on exactly this order.
        buf.method_10814(key);
        buf.method_52940(value);
    }

    public static TweakConfigUpdateC2SPacket read(class_2540 buf) {
        // Java evaluates constructor arguments left to right, so the string is read before the
        // double, matching write.
        return new TweakConfigUpdateC2SPacket(buf.method_19772(), buf.readDouble());
    }
}
