// Stand-in for Minecraft's Text (not served by any registry): literal, translatable and keybind texts that render to a plain string.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message {
    /** Plain string of this text and its siblings (translations resolved through class_5250.LANG). */
    @Override String getString();
    class_2583 method_10866();
    java.util.List<class_2561> method_10855();
    /** copy: a mutable copy with the same content, style and siblings. */
    class_5250 method_27661();
    /** asOrderedText: one line read back as this text's plain string */
    default class_5481 method_30937() { String s = getString(); return () -> s; }

    static class_5250 method_43470(String literal) { return new class_5250(class_5250.Kind.LITERAL, literal == null ? "" : literal, new Object[0]); }
    static class_2561 method_30163(String literal) { return method_43470(literal); }
    static class_5250 method_43471(String key) { return new class_5250(class_5250.Kind.TRANSLATABLE, key, new Object[0]); }
    static class_5250 method_43469(String key, Object... args) { return new class_5250(class_5250.Kind.TRANSLATABLE, key, args == null ? new Object[0] : args.clone()); }
    static class_5250 method_43472(String keybind) { return new class_5250(class_5250.Kind.KEYBIND, keybind, new Object[0]); }
    static class_5250 method_43473() { return method_43470(""); }
}
