// Stand-in for Minecraft's KeyBinding (not served by any registry): a named, rebindable key with held state and queued presses; every binding is kept by translation key so one can be pressed by name.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
    private static final Map<String, class_304> field_1657 = new LinkedHashMap<>();
    private final String translationKey, category;
    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 boundKey;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.category = category;
        this.defaultKey = type.method_1447(code);
        this.boundKey = defaultKey;
        // The first binding under a translation key is the one held: KeyBindingHelper hands it back for a second registration.
        synchronized (field_1657) { field_1657.putIfAbsent(translationKey, this); }
    }

    public class_304(String translationKey, int code, String category) { this(translationKey, class_3675.class_307.field_1668, code, category); }

    /** Every binding created so far, in creation order. */
    public static Collection<class_304> all() { synchronized (field_1657) { return List.copyOf(field_1657.values()); } }

    public static class_304 byTranslationKey(String translationKey) { synchronized (field_1657) { return field_1657.get(translationKey); } }

    private static final java.util.Set<class_304> tapped = new java.util.LinkedHashSet<>();

    /** Taps the binding with this translation key: one queued press, held until the end of the next client tick; false when no such binding exists. */
    public static boolean press(String translationKey) {
        class_304 binding = byTranslationKey(translationKey);
        if (binding == null) return false;
        binding.timesPressed++;
        binding.pressed = true;
        synchronized (tapped) { tapped.add(binding); }
        return true;
    }

    /** Lets go of the tapped bindings (the client does this at the end of its tick). */
    static void releaseTapped() {
        synchronized (tapped) { tapped.forEach(b -> b.pressed = false); tapped.clear(); }
    }

    /** Releases every binding. */
    public static void method_1437() { for (class_304 binding : all()) binding.pressed = false; }

    public static void method_1426() {}

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    public boolean method_1434() { return pressed; }
    public void method_23481(boolean pressed) { this.pressed = pressed; }
    public String method_1431() { return translationKey; }
    public String method_1423() { return category; }
    public boolean method_1415() { return boundKey.method_1444() < 0; }
    public void method_1422(class_3675.class_306 key) { this.boundKey = key; }
    public boolean method_1435(class_304 other) { return boundKey == other.boundKey; }
    public class_2561 method_16007() { return boundKey.method_27445(); }

    public boolean method_1417(int keyCode, int scanCode) {
        return keyCode < 0 ? boundKey.method_1442() == class_3675.class_307.field_1671 && boundKey.method_1444() == scanCode
                : boundKey.method_1442() == class_3675.class_307.field_1668 && boundKey.method_1444() == keyCode;
    }

    @Override public int compareTo(class_304 other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : translationKey.compareTo(other.translationKey);
    }

    @Override public String toString() { return translationKey + "=" + boundKey; }
}
