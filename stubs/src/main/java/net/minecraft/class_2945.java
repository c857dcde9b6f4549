// Stand-in for Minecraft's DataTracker (not served by any registry): an entity's synced fields, declared through a builder and read or changed by key.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();
    private final Object owner;
    private final Map<Integer, Entry<?>> entries;

    private static final class Entry<T> {
        final class_2940<T> data;
        T value;
        boolean dirty;
        Entry(class_2940<T> data, T value) { this.data = data; this.value = value; }
    }

    private class_2945(Object owner, Map<Integer, Entry<?>> entries) { this.owner = owner; this.entries = entries; }

    /** registerData: the next free id for the class, counting the ids its superclasses took. */
    public static synchronized <T> class_2940<T> method_12791(Class<?> entityClass, class_2941<T> handler) {
        int id = 0;
        for (Class<?> c = entityClass.getSuperclass(); c != null; c = c.getSuperclass())
            if (NEXT_IDS.containsKey(c)) { id = NEXT_IDS.get(c); break; }
        id = Math.max(id, NEXT_IDS.getOrDefault(entityClass, 0));
        if (id > 254) throw new IllegalArgumentException("Data value id is too big with " + id + "! (Max is 254)");
        NEXT_IDS.put(entityClass, id + 1);
        return handler.method_12717(id);
    }

    @SuppressWarnings("unchecked")
    private <T> Entry<T> entry(class_2940<T> key) {
        Entry<?> e = entries.get(key.comp_2327());
        if (e == null || e.data != key) throw new IllegalArgumentException("Unknown tracked data " + key + " for " + owner.getClass().getSimpleName());
        return (Entry<T>) e;
    }
    /** get */
    public <T> T method_12789(class_2940<T> key) { return entry(key).value; }
    /** set: marks the field dirty when the value changed */
    public <T> void method_12778(class_2940<T> key, T value) {
        Entry<T> e = entry(key);
        if (!java.util.Objects.equals(e.value, value)) { e.value = value; e.dirty = true; }
    }
    /** The values of another tracker of the same entity class (the client's copy taking the server's updates). */
    @SuppressWarnings("unchecked")
    void copyFrom(class_2945 other) {
        for (var e : entries.entrySet()) {
            Entry<?> from = other.entries.get(e.getKey());
            if (from != null && from.data == e.getValue().data) ((Entry<Object>) e.getValue()).value = from.value;
        }
    }
    /** isDirty */
    public boolean method_12786() { return entries.values().stream().anyMatch(e -> e.dirty); }

    /** Builder: collects each field with its starting value. */
    public static class class_9222 {
        private final Object owner;
        private final Map<Integer, Entry<?>> entries = new LinkedHashMap<>();

        public class_9222(Object owner) { this.owner = owner; }
        /** add: throws on a second field with the same id */
        public <T> class_9222 method_56912(class_2940<T> data, T value) {
            if (entries.putIfAbsent(data.comp_2327(), new Entry<>(data, value)) != null)
                throw new IllegalArgumentException("Duplicate id value for " + data.comp_2327() + "!");
            return this;
        }
        /** build */
        public class_2945 method_56911() { return new class_2945(owner, entries); }
    }
}
