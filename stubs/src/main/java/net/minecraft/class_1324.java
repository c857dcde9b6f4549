// Stand-in for Minecraft's EntityAttributeInstance (not served by any registry): one attribute of an entity: base value plus modifiers, saved to NBT.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1324 {
    private final class_6880<class_1320> type;
    private final Map<class_2960, class_1322> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public class_1324(class_6880<class_1320> type) { this.type = type; this.baseValue = type.comp_349().method_6169(); }

    /** getAttribute */
    public class_6880<class_1320> method_6198() { return type; }
    /** getBaseValue */
    public double method_6201() { return baseValue; }
    /** setBaseValue */
    public void method_6192(double value) { baseValue = value; }
    /** getModifiers */
    public Collection<class_1322> method_6195() { return java.util.List.copyOf(modifiers.values()); }
    /** getModifier: null when absent */
    public class_1322 method_6199(class_2960 id) { return modifiers.get(id); }
    /** addTemporaryModifier: throws when the id is already present */
    public void method_26835(class_1322 modifier) {
        if (modifiers.putIfAbsent(modifier.comp_2447(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    /** removeModifier(id): true when one was removed */
    public boolean method_6200(class_2960 id) { return modifiers.remove(id) != null; }

    /** getValue: base, plus additions, times (1 + base multipliers), times each total multiplier, clamped. */
    public double method_6194() {
        double value = baseValue;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6328) value += m.comp_2449();
        double result = value;
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6330) result += value * m.comp_2449();
        for (class_1322 m : modifiers.values()) if (m.comp_2450() == class_1322.class_1323.field_6331) result *= 1.0 + m.comp_2449();
        return type.comp_349().method_6165(result);
    }

    /** toNbt: base value and modifiers (id -> amount, operation) */
    public class_2487 method_26839() {
        class_2487 nbt = new class_2487(), list = new class_2487();
        nbt.method_10549("base", baseValue);
        for (class_1322 m : modifiers.values()) {
            class_2487 entry = new class_2487();
            entry.method_10549("amount", m.comp_2449());
            entry.method_10582("operation", m.comp_2450().name());
            list.method_10566(m.comp_2447().toString(), entry);
        }
        nbt.method_10566("modifiers", list);
        return nbt;
    }
    /** readNbt: replaces base value and modifiers with the saved ones */
    public void method_26833(class_2487 nbt) {
        baseValue = nbt.method_10574("base");
        modifiers.clear();
        class_2487 list = nbt.method_10562("modifiers");
        for (String id : list.method_10541()) {
            class_2487 entry = list.method_10562(id);
            class_1322 m = new class_1322(class_2960.method_60654(id), entry.method_10574("amount"), class_1322.class_1323.valueOf(entry.method_10558("operation")));
            modifiers.put(m.comp_2447(), m);
        }
    }
    @Override public String toString() { return type.comp_349() + "=" + method_6194(); }
}
