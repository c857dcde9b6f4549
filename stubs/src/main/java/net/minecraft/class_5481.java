// Stand-in for Minecraft's OrderedText (not served by any registry): one line of styled text, read back as its plain string.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    class_5481 field_26385 = () -> "";

    /** The plain characters of this line, in order. */
    String text();
}
