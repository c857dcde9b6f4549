// Stand-in for Minecraft's NbtCompound (not served by any registry): a string-keyed map of NBT elements with typed getters/setters.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** A numeric NBT value (byte, short, int, long, float, double). */
    record Num(byte type, Number value) implements class_2520 {
        @Override public byte method_10711() { return type; }
        @Override public class_2520 method_10707() { return this; }
        @Override public String method_10714() { return String.valueOf(value); }
        @Override public String toString() { return value + (type == field_33251 ? "b" : type == field_33254 ? "L" : type == field_33255 ? "f" : type == field_33256 ? "d" : ""); }
    }
    /** A long-array NBT value. */
    record Longs(long[] values) implements class_2520 {
        @Override public byte method_10711() { return field_33262; }
        @Override public class_2520 method_10707() { return new Longs(values.clone()); }
        @Override public String method_10714() { return java.util.Arrays.toString(values); }
    }

    /** An in-memory value with no NBT encoding (item components kept by an inventory snapshot). */
    record Opaque(Object value) implements class_2520 {
        Opaque { if (value instanceof java.util.Map<?, ?> m) value = java.util.Map.copyOf(m); }
        @Override public byte method_10711() { return 0; }
        @Override public class_2520 method_10707() { return this; }
        @Override public String method_10714() { return String.valueOf(value); }
    }

    public class_2487() {}

    public Set<String> method_10541() { return entries.keySet(); }
    public boolean method_33133() { return entries.isEmpty(); }
    public boolean method_10545(String key) { return entries.containsKey(key); }
    /** contains(key, type); type 99 matches any number */
    public boolean method_10573(String key, int type) {
        class_2520 e = entries.get(key);
        return e != null && (e.method_10711() == type || type == field_33263 && e instanceof Num);
    }
    public class_2520 method_10580(String key) { return entries.get(key); }
    public class_2520 method_10566(String key, class_2520 value) { return entries.put(key, value); }
    public void method_10551(String key) { entries.remove(key); }
    /** copyFrom: puts copies of all of other's entries into this compound */
    public class_2487 method_10543(class_2487 other) { other.entries.forEach((k, v) -> entries.put(k, v.method_10707())); return this; }

    public void method_10556(String key, boolean v) { entries.put(key, new Num(field_33251, (byte) (v ? 1 : 0))); }
    public void method_10569(String key, int v) { entries.put(key, new Num(field_33253, v)); }
    public void method_10544(String key, long v) { entries.put(key, new Num(field_33254, v)); }
    public void method_10548(String key, float v) { entries.put(key, new Num(field_33255, v)); }
    public void method_10549(String key, double v) { entries.put(key, new Num(field_33256, v)); }
    public void method_10582(String key, String v) { entries.put(key, new class_2519(v)); }
    public void method_10564(String key, long[] v) { entries.put(key, new Longs(v.clone())); }
    public void method_25927(String key, UUID v) { entries.put(key, class_2512.method_25929(v)); }

    private Number num(String key) { return entries.get(key) instanceof Num n ? n.value() : 0; }
    public boolean method_10577(String key) { return num(key).byteValue() != 0; }
    public int method_10550(String key) { return num(key).intValue(); }
    public long method_10537(String key) { return num(key).longValue(); }
    public float method_10583(String key) { return num(key).floatValue(); }
    public double method_10574(String key) { return num(key).doubleValue(); }
    public String method_10558(String key) { return entries.get(key) instanceof class_2519 s ? s.value() : ""; }
    public long[] method_10565(String key) { return entries.get(key) instanceof Longs l ? l.values() : new long[0]; }
    public class_2487 method_10562(String key) { return entries.get(key) instanceof class_2487 c ? c : new class_2487(); }
    /** getList(key, elementType): the stored list when it is empty or holds that type, else a new empty list */
    public class_2499 method_10554(String key, int type) {
        return entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.method_10601() == type) ? l : new class_2499();
    }
    public boolean method_25928(String key) { return entries.get(key) instanceof class_2495 a && a.method_10588().length == 4; }
    public UUID method_25926(String key) { return class_2512.method_25930(entries.get(key)); }

    @Override public byte method_10711() { return field_33260; }
    @Override public class_2487 method_10707() { return method_10553(); }
    /** copy: deep copy */
    public class_2487 method_10553() { return new class_2487().method_10543(this); }
    @Override public String method_10714() { return toString(); }
    /**
     * Equality goes through each entry's equals, and a Longs record compares its array by
     * reference, so a compound holding a long array never equals its copy (the copy clones the
     * array), while the game's long-array tag compares contents.
     */
    @Override public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }
    @Override public int hashCode() { return entries.hashCode(); }
    @Override public String toString() {
        StringBuilder sb = new StringBuilder("{");
        // Scalar and array values print with their own toString, so a long array shows as the
        // record's default Longs[values=...] text rather than the game's [L;1L,2L] form, and keys
        // are written raw where the game quotes keys with special characters.
        entries.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v instanceof class_2487 || v instanceof class_2499 ? v.method_10714() : v.toString()));
        return sb.append('}').toString();
    }
}
