// Stand-in for Minecraft's MutableText (not served by any registry): content + style + appended siblings; renders translations from LANG.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_5250 implements class_2561 {
    /** Translation table (key -> format); seeded with the vanilla keys the stand-ins emit; the launcher adds assets/anshar/lang/en_us.json. Missing keys render as the key. */
    public static final Map<String, String> LANG = new ConcurrentHashMap<>(Map.of(
            "chat.type.admin", "[%s: %s]",
            "permissions.requires.player", "A player is required to run this command here",
            "argument.entity.notfound.player", "No player was found",
            "argument.pos3d.incomplete", "Incomplete (expected 3 coordinates)",
            "command.failed", "An unexpected error occurred trying to execute that command"));

    enum Kind { LITERAL, TRANSLATABLE, KEYBIND }
    private final Kind kind;
    private final String content;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(Kind kind, String content, Object[] args) { this.kind = kind; this.content = content; this.args = args; }

    public String getKey() { return kind == Kind.LITERAL ? null : content; }
    public Object[] getArgs() { return args.clone(); }
    @Override public class_2583 method_10866() { return style; }
    @Override public List<class_2561> method_10855() { return siblings; }

    /** append(Text) */
    public class_5250 method_10852(class_2561 sibling) { siblings.add(sibling); return this; }
    /** append(String) */
    public class_5250 method_27693(String literal) { return method_10852(class_2561.method_43470(literal)); }
    /** setStyle */
    public class_5250 method_10862(class_2583 s) { style = s == null ? class_2583.field_24360 : s; return this; }
    /** styled(UnaryOperator<Style>) */
    public class_5250 method_27694(java.util.function.UnaryOperator<class_2583> op) { return method_10862(op.apply(style)); }
    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 f) { style = style.method_10977(f); return this; }
    /** formatted(Formatting...) */
    public class_5250 method_27695(class_124... fs) { for (class_124 f : fs) method_27692(f); return this; }
    /** withColor(int rgb) */
    public class_5250 method_54663(int rgb) { style = style.method_36139(rgb); return this; }

    @Override public class_5250 method_27661() {
        class_5250 c = new class_5250(kind, content, args.clone());
        c.style = style;
        c.siblings.addAll(siblings);
        return c;
    }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(switch (kind) {
            case LITERAL -> content;
            // Shows the translation of the keybind id itself, unlike Minecraft, which shows the
            // name of the key bound to it.
            case KEYBIND -> LANG.getOrDefault(content, content);
            case TRANSLATABLE -> format(LANG.get(content), content, args);
        });
        for (class_2561 s : siblings) sb.append(s.getString());
        return sb.toString();
    }

    /** Minecraft's translation format: %s and %n$s take the arguments in turn or by index, %% is a percent sign. */
    private static String format(String fmt, String key, Object[] args) {
        // Takes %d like %s, renders a missing argument as empty text and keeps any other %
        // sequence as written, unlike Minecraft, which accepts only %s, %n$s and %% and otherwise
        // shows the whole format unfilled.
        if (fmt == null) return key;
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < fmt.length(); i++) {
            char ch = fmt.charAt(i);
            if (ch != '%' || i + 1 >= fmt.length()) { out.append(ch); continue; }
            int j = i + 1;
            while (j < fmt.length() && Character.isDigit(fmt.charAt(j))) j++;
            if (fmt.charAt(i + 1) == '%') { out.append('%'); i++; }
            else if (j > i + 1 && j + 1 < fmt.length() && fmt.charAt(j) == '$' && fmt.charAt(j + 1) == 's') {
                out.append(arg(args, Integer.parseInt(fmt.substring(i + 1, j)) - 1)); i = j + 1;
            } else if (fmt.charAt(i + 1) == 's' || fmt.charAt(i + 1) == 'd') { out.append(arg(args, next++)); i++; }
            else out.append(ch);
        }
        return out.toString();
    }
    private static String arg(Object[] args, int i) {
        if (i < 0 || i >= args.length) return "";
        Object a = args[i];
        return a instanceof class_2561 t ? t.getString() : String.valueOf(a);
    }

    @Override public String toString() { return getString(); }
    @Override public boolean equals(Object o) {
        return o instanceof class_5250 t && t.kind == kind && t.content.equals(content) && java.util.Arrays.equals(t.args, args) && t.siblings.equals(siblings) && t.style.toString().equals(style.toString());
    }
    @Override public int hashCode() { return content.hashCode() * 31 + siblings.size(); }
}
