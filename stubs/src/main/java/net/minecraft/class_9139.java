// Stand-in for Minecraft's PacketCodec (not served by any registry): encodes a value into a byte buffer and decodes it back.
package net.minecraft;

import java.util.function.BiConsumer;
import java.util.function.Function;

public interface class_9139<B, V> {
    V decode(B buf);
    void encode(B buf, V value);

    /** of(encoder taking value then buffer, decoder) */
    static <B, V> class_9139<B, V> method_56438(BiConsumer<V, B> encoder, Function<B, V> decoder) {
        return new class_9139<>() {
            @Override public V decode(B buf) { return decoder.apply(buf); }
            @Override public void encode(B buf, V value) { encoder.accept(value, buf); }
        };
    }
}
