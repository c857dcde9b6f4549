// Stand-in for Minecraft's TrackedDataHandlerRegistry (not served by any registry): the tracked value types the mod uses.
package net.minecraft;

import java.util.Optional;
import java.util.UUID;

public final class class_2943 {
    private class_2943() {}

    /** OPTIONAL_UUID: a presence flag, then the UUID */
    public static final class_2941<Optional<UUID>> field_13313 = () -> class_9139.method_56438(
            (value, buf) -> { buf.method_52964(value.isPresent()); value.ifPresent(buf::method_10797); },
            buf -> buf.readBoolean() ? Optional.of(buf.method_10790()) : Optional.empty());
}
