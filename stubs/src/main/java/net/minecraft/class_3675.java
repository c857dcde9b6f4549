// Stand-in for Minecraft's InputUtil (not served by any registry): keys by type and code, with their translation keys.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
    public static final class_306 field_16237 = class_307.field_1668.method_1447(-1);

    /** A key: its type, code and translation key. */
    public static final class class_306 {
        private final class_307 type;
        private final int code;
        private final String translationKey;

        private class_306(class_307 type, int code, String translationKey) { this.type = type; this.code = code; this.translationKey = translationKey; }

        public class_307 method_1442() { return type; }
        public int method_1444() { return code; }
        public String method_1441() { return translationKey; }

        /** The readable key name, e.g. "G" or "Left Shift". */
        public class_2561 method_27445() {
            // Builds a literal from the last part of the translation key, so
            // key.keyboard.left.shift gives shift; Minecraft returns translated text instead.
            String name = translationKey.substring(translationKey.lastIndexOf('.') + 1);
            if (code < 0) name = "Not bound";
            else if (name.length() == 1) name = name.toUpperCase();
            return class_2561.method_43470(name);
        }

        @Override public String toString() { return translationKey; }
    }

    /** Kind of input a key code belongs to. */
    public enum class_307 {
        field_1668("key.keyboard"), field_1671("scancode"), field_1672("key.mouse");

        private final String prefix;
        private final Map<Integer, class_306> keys = new ConcurrentHashMap<>();

        class_307(String prefix) { this.prefix = prefix; }

        public class_306 method_1447(int code) { return keys.computeIfAbsent(code, c -> new class_306(this, c, prefix + "." + name(c))); }

        private String name(int code) {
            if (code < 0) return "unknown";
            if (this == field_1672) return switch (code) { case 0 -> "left"; case 1 -> "right"; case 2 -> "middle"; default -> String.valueOf(code + 1); };
            if (code >= 65 && code <= 90 || code >= 48 && code <= 57) return String.valueOf((char) Character.toLowerCase(code));
            return switch (code) {
                case 32 -> "space"; case 256 -> "escape"; case 257 -> "enter"; case 258 -> "tab";
                case 340 -> "left.shift"; case 341 -> "left.control"; case 342 -> "left.alt";
                default -> code >= 290 && code <= 314 ? "f" + (code - 289) : "code." + code;
            };
        }
    }
}
