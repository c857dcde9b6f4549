// Stand-in for Minecraft's Style (not served by any registry): immutable colour, format flags and click event of a text.
package net.minecraft;

import java.util.EnumSet;
import java.util.Set;

/**
 * Unlike Minecraft's Style, it keeps no hover event, insertion or font, and records italic only as
 * on or off, never as unset.
 */
public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, EnumSet.noneOf(class_124.class), null);
    private final Integer color;
    private final Set<class_124> formats;
    private final class_2558 clickEvent;

    private class_2583(Integer color, Set<class_124> formats, class_2558 clickEvent) { this.color = color; this.formats = formats; this.clickEvent = clickEvent; }

    public Integer color() { return color; }
    public Set<class_124> formats() { return Set.copyOf(formats); }
    /** withColor(int rgb) */
    public class_2583 method_36139(int rgb) { return new class_2583(rgb & 0xFFFFFF, formats, clickEvent); }
    /** withItalic */
    public class_2583 method_10978(Boolean italic) { return flag(class_124.field_1056, Boolean.TRUE.equals(italic)); }
    /** withClickEvent */
    public class_2583 method_10958(class_2558 event) { return new class_2583(color, formats, event); }
    /** withFormatting: colours replace the colour, RESET clears everything. */
    public class_2583 method_10977(class_124 f) {
        if (f == class_124.field_1070) return field_24360;
        if (f.method_532() != null) return new class_2583(f.method_532(), formats, clickEvent);
        return flag(f, true);
    }
    private class_2583 flag(class_124 f, boolean on) {
        EnumSet<class_124> s = formats.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formats);
        if (on) s.add(f); else s.remove(f);
        return new class_2583(color, s, clickEvent);
    }
    @Override public String toString() { return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", formats=" + formats + (clickEvent == null ? "" : ", click=" + clickEvent) + "}"; }
}
