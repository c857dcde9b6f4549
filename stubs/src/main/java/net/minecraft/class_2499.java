// Stand-in for Minecraft's NbtList (not served by any registry): an ordered list of NBT elements.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    public class_2499() {}
    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public class_2520 set(int i, class_2520 e) { return items.set(i, e); }
    @Override public void add(int i, class_2520 e) { items.add(i, e); }
    @Override public class_2520 remove(int i) { return items.remove(i); }
    /** remove(int), intermediary name */
    public class_2520 method_10536(int i) { return items.remove(i); }
    /** getCompound(i): an empty compound when the entry is missing or not a compound */
    public class_2487 method_10602(int i) { return i >= 0 && i < items.size() && items.get(i) instanceof class_2487 c ? c : new class_2487(); }
    /** getHeldType */
    public byte method_10601() { return items.isEmpty() ? 0 : items.get(0).method_10711(); }
    @Override public byte method_10711() { return field_33259; }
    @Override public class_2499 method_10707() { return method_10612(); }
    /** copy */
    public class_2499 method_10612() { class_2499 c = new class_2499(); for (class_2520 e : items) c.items.add(e.method_10707()); return c; }
    @Override public String method_10714() { return items.toString(); }
}
