// Stand-in for Minecraft's Registry (not served by any registry): ids <-> values in registration order; a duplicate id is rejected.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();
    private final Map<class_6862<T>, Set<T>> tags = new HashMap<>();

    public class_2378(class_5321<? extends class_2378<T>> key) { this.key = key; }

    /** register: adds value under id; throws on a duplicate id or an already-registered value. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) { registry.add(id, value); return value; }
    /** registerReference */
    public static <T> class_6880.class_6883<T> method_47985(class_2378<T> registry, class_2960 id, T value) { return registry.add(id, value); }

    @SuppressWarnings("unchecked")
    private synchronized class_6880.class_6883<T> add(class_2960 id, T value) {
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
        class_6880.class_6883<T> ref = new class_6880.class_6883<>(class_5321.method_29179((class_5321<class_2378<T>>) key, id), value);
        byId.put(id, ref);
        byValue.put(value, ref);
        return ref;
    }

    /** getId: null when the value is not registered */
    public class_2960 method_10221(T value) { class_6880.class_6883<T> r = byValue.get(value); return r == null ? null : r.method_40230().get().method_29177(); }
    /** get(id): null when absent */
    public T method_10223(class_2960 id) { class_6880.class_6883<T> r = byId.get(id); return r == null ? null : r.comp_349(); }
    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }
    /** getEntry(value) */
    public class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> r = byValue.get(value);
        if (r == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + key.method_29177());
        return r;
    }
    @Override public Iterator<T> iterator() { return byId.values().stream().map(class_6880::comp_349).toList().iterator(); }

    /** Binds values to a tag (what data packs do for the real game). */
    @SafeVarargs public final void bindTag(class_6862<T> tag, T... values) { tags.computeIfAbsent(tag, t -> new java.util.HashSet<>()).addAll(java.util.List.of(values)); }
    public boolean isIn(T value, class_6862<T> tag) { Set<T> s = tags.get(tag); return s != null && s.contains(value); }
}
