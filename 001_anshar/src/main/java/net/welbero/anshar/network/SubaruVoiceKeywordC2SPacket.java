/*
 * Sends one string, keyword, from client to server under the id anshar:subaru_voice_keyword, and
 * method_56479 reports that ID.
 */
package net.welbero.anshar.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * A forbidden keyword the client's speech recognition heard Subaru say.
 */
public record SubaruVoiceKeywordC2SPacket(String keyword) implements class_8710 {
    public static final class_8710.class_9154<SubaruVoiceKeywordC2SPacket> ID = new class_8710.class_9154<>(class_2960.method_60655("anshar", "subaru_voice_keyword"));
    /**
     * The keyword is written with method_10814 and read back with method_19772; a new field has to
     * be added to both lambdas in the same order, or the reader would take the wrong bytes.
     */
    public static final class_9139<class_9129, SubaruVoiceKeywordC2SPacket> CODEC = class_9139.method_56438(
            (packet, buffer) -> buffer.method_10814(packet.keyword),
            buffer -> new SubaruVoiceKeywordC2SPacket(buffer.method_19772())
    );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
