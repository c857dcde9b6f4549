// Stand-in for Minecraft's TextCodecs (not served by any registry): the packet codec that writes a text (content, arguments, colour, formats, siblings) and reads it back.
package net.minecraft;

import java.util.List;
import java.util.Set;

public final class class_8824 {
    private class_8824() {}

    /** REGISTRY_PACKET_CODEC */
    public static final class_9139<class_9129, class_2561> field_48540 = class_9139.method_56438((text, buf) -> write(buf, text), class_8824::read);

    private static void write(class_2540 buf, class_2561 text) {
        // Only translatable and literal content round-trip; the game's codec also carries other
        // content kinds, click and hover events and fonts, which are dropped here.
        String key = text instanceof class_5250 mutable ? mutable.getKey() : null;
        List<class_2561> siblings = text.method_10855();
        buf.method_52964(key != null);
        if (key != null) {
            Object[] args = ((class_5250) text).getArgs();
            buf.method_10814(key).method_10804(args.length);
            for (Object arg : args) {
                buf.method_52964(arg instanceof class_2561);
                if (arg instanceof class_2561 argText) write(buf, argText); else buf.method_10814(String.valueOf(arg));
            }
        } else {
            // A literal renders as its own content followed by its siblings.
            String full = text.getString();
            int tail = siblings.stream().mapToInt(s -> s.getString().length()).sum();
            // Literal content is recovered as the full string minus the siblings' text, not read
            // from the content itself.
            buf.method_10814(full.substring(0, full.length() - tail));
        }
        class_2583 style = text.method_10866();
        buf.method_53002(style.color() == null ? -1 : style.color());
        Set<class_124> formats = style.formats();
        buf.method_10804(formats.size());
        for (class_124 f : formats) buf.method_10817(f);
        buf.method_10804(siblings.size());
        for (class_2561 sibling : siblings) write(buf, sibling);
    }

    private static class_2561 read(class_2540 buf) {
        class_5250 text;
        if (buf.readBoolean()) {
            String key = buf.method_19772();
            Object[] args = new Object[buf.method_10816()];
            for (int i = 0; i < args.length; i++) args[i] = buf.readBoolean() ? read(buf) : buf.method_19772();
            text = class_2561.method_43469(key, args);
        } else text = class_2561.method_43470(buf.method_19772());
        int color = buf.readInt();
        class_2583 style = color < 0 ? class_2583.field_24360 : class_2583.field_24360.method_36139(color);
        for (int i = buf.method_10816(); i > 0; i--) style = style.method_10977(buf.method_10818(class_124.class));
        text.method_10862(style);
        for (int i = buf.method_10816(); i > 0; i--) text.method_10852(read(buf));
        return text;
    }
}
