// Stand-in for Minecraft's ItemStack (not served by any registry): an item, a count and a map of data components.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) { this(item, 1); }
    public class_1799(class_1792 item, int count) { this.item = item; this.count = count; }

    /** The live component map (for NBT snapshots in this package). */
    Map<class_9331<?>, Object> components() { return components; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { if (this != field_8037) this.count = count; }
    public void method_7934(int n) { method_7939(count - n); }
    public void method_7933(int n) { method_7939(count + n); }
    public int method_7914() { return (Integer) components.getOrDefault(class_9334.field_50071, method_7909().method_7882()); }
    /** decrementUnlessCreative */
    public void method_57008(int n, class_1309 entity) { if (!(entity instanceof class_1657 p && p.method_31549().field_7477)) method_7934(n); }
    public boolean method_31574(class_1792 other) { return method_7909() == other; }
    public boolean method_31573(class_6862<class_1792> tag) { return class_7923.field_41178.isIn(method_7909(), tag); }

    /** get: the stack's own component, else the item's default (its FOOD) */
    @SuppressWarnings("unchecked") public <T> T method_57824(class_9331<? extends T> type) { return (T) (components.containsKey(type) ? components.get(type) : itemDefault(type)); }
    @SuppressWarnings("unchecked") public <T> T method_57825(class_9331<? extends T> type, T fallback) { T value = method_57824(type); return value != null ? value : fallback; }
    private Object itemDefault(class_9331<?> type) { return type == class_9334.field_50075 && !method_7960() ? item.food : null; }
    /** set: returns the previous value; a null value removes the component */
    @SuppressWarnings("unchecked") public <T> T method_57379(class_9331<? super T> type, T value) { return (T) (value == null ? components.remove(type) : components.put(type, value)); }
    @SuppressWarnings("unchecked") public <T> T method_57381(class_9331<? extends T> type) { return (T) components.remove(type); }

    public class_1799 method_7972() { return method_46651(count); }
    /** copyWithCount */
    public class_1799 method_46651(int n) {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, n);
        c.components.putAll(components);
        return c;
    }
    /** split(n): takes up to n items off this stack into a new one */
    public class_1799 method_7971(int n) {
        int taken = Math.min(n, method_7947());
        class_1799 out = method_46651(taken);
        method_7934(taken);
        return out;
    }
    /** areItemsAndComponentsEqual */
    public static boolean method_31577(class_1799 a, class_1799 b) { return a.method_7909() == b.method_7909() && (a.method_7960() && b.method_7960() || a.components.equals(b.components)); }
    /** getName: the custom name, else the item's translated name */
    public class_2561 method_7964() { class_2561 n = method_57824(class_9334.field_49631); return n != null ? n : class_2561.method_43471(method_7909().method_7876()); }
    @Override public String toString() { return method_7947() + " " + method_7909() + (components.isEmpty() ? "" : " " + components); }
    @Override public int hashCode() { return Objects.hash(item, count); }
}
