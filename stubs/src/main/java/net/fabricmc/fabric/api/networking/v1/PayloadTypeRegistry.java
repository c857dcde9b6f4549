// Stand-in for Fabric API's PayloadTypeRegistry (not served by any registry): the codec per payload id, for each direction; an id registers once.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Map;

import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Two shared registries, one per play direction, write each payload id's codec into the
 * LocalNetworking map that carry() reads when a payload crosses; a repeated id throws.
 */
public final class PayloadTypeRegistry<B extends class_9129> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>(LocalNetworking.C2S_CODECS, "play c2s");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>(LocalNetworking.S2C_CODECS, "play s2c");

    private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs;
    private final String name;

    private PayloadTypeRegistry(Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs, String name) {
        this.codecs = codecs;
        this.name = name;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends class_8710> class_8710.class_9155<? super B, T> register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        class_2960 key = id.comp_2242();
        if (codecs.containsKey(key)) {
            throw new IllegalArgumentException("Packet type " + key + " is already registered for " + name + "!");
        }
        codecs.put(key, (class_9139<? super class_9129, ? extends class_8710>) (Object) codec);
        return new class_8710.class_9155<>(id, codec);
    }
}
