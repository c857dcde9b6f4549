// Stand-in for Minecraft's PlayerInventory (not served by any registry): 36 main slots, 4 armor, 1 offhand and the selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class class_1661 implements class_1263 {
    public final List<class_1799> field_7547 = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    public final List<class_1799> field_7548 = new ArrayList<>(Collections.nCopies(4, class_1799.field_8037));
    public final List<class_1799> field_7544 = new ArrayList<>(Collections.nCopies(1, class_1799.field_8037));
    private final List<List<class_1799>> parts = List.of(field_7547, field_7548, field_7544);
    public final class_1657 field_7546;
    public int field_7545;
    private int changes;

    public class_1661(class_1657 player) { this.field_7546 = player; }

    /** getMainHandStack: the selected hotbar slot */
    public class_1799 method_7391() { return field_7545 >= 0 && field_7545 < 9 ? field_7547.get(field_7545) : class_1799.field_8037; }
    @Override public int method_5439() { return 41; }
    private List<class_1799> part(int slot) { return slot < 36 ? field_7547 : slot < 40 ? field_7548 : field_7544; }
    private int local(int slot) { return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40; }
    @Override public class_1799 method_5438(int slot) { return slot < 0 || slot >= 41 ? class_1799.field_8037 : part(slot).get(local(slot)); }
    @Override public void method_5447(int slot, class_1799 stack) { if (slot >= 0 && slot < 41) part(slot).set(local(slot), stack); }
    @Override public class_1799 method_5441(int slot) { class_1799 s = method_5438(slot); method_5447(slot, class_1799.field_8037); return s; }
    @Override public void method_5431() { changes++; }
    @Override public void method_5448() { for (List<class_1799> p : parts) Collections.fill(p, class_1799.field_8037); }

    /** count(item) over every slot */
    public int method_18861(class_1792 item) {
        int n = 0;
        for (List<class_1799> p : parts) for (class_1799 s : p) if (s.method_31574(item)) n += s.method_7947();
        return n;
    }
    /** contains(stack): same item and components somewhere in the inventory */
    public boolean method_7379(class_1799 stack) {
        for (List<class_1799> p : parts) for (class_1799 s : p) if (!s.method_7960() && class_1799.method_31577(s, stack)) return true;
        return false;
    }
    /** insertStack: merges into matching stacks, then the first empty main slot; false when nothing fitted */
    public boolean method_7394(class_1799 stack) {
        if (stack.method_7960()) return false;
        int before = stack.method_7947();
        // Merges only into the main slots, while Minecraft tries the selected slot and the offhand
        // first.
        for (class_1799 s : field_7547) {
            if (stack.method_7960()) break;
            if (!s.method_7960() && class_1799.method_31577(s, stack) && s.method_7947() < s.method_7914()) {
                int moved = Math.min(stack.method_7947(), s.method_7914() - s.method_7947());
                s.method_7933(moved); stack.method_7934(moved);
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (field_7547.get(i).method_7960()) {
                int moved = Math.min(stack.method_7947(), stack.method_7914());
                field_7547.set(i, stack.method_46651(moved));
                stack.method_7934(moved);
            }
        }
        if (stack.method_7947() != before) method_5431();
        return stack.method_7947() < before;
    }
    /** remove(predicate, maxCount, craftingInventory): takes up to maxCount matching items; returns how many matched */
    public int method_29280(Predicate<class_1799> predicate, int maxCount, class_1263 crafting) {
        // The crafting argument is ignored, while Minecraft also removes from it and from the
        // cursor stack of the open screen.
        int removed = 0;
        for (List<class_1799> p : parts) {
            for (int i = 0; i < p.size(); i++) {
                class_1799 s = p.get(i);
                if (s.method_7960() || !predicate.test(s)) continue;
                int take = maxCount < 0 ? s.method_7947() : Math.min(maxCount - removed, s.method_7947());
                removed += take;
                if (maxCount != 0) { s.method_7934(take); if (s.method_7960()) p.set(i, class_1799.field_8037); }
                if (maxCount > 0 && removed >= maxCount) return removed;
            }
        }
        return removed;
    }
    /** writeNbt(list): one compound per non-empty slot with its index, item id and count */
    public class_2499 method_7384(class_2499 list) {
        for (int slot = 0; slot < 41; slot++) {
            class_1799 s = method_5438(slot);
            if (s.method_7960()) continue;
            class_2487 e = new class_2487();
            // Slot is the 0 to 40 index written as an int, while Minecraft writes a byte and
            // numbers armor from 100 and the offhand as 150.
            e.method_10569("Slot", slot);
            e.method_10582("id", String.valueOf(class_7923.field_41178.method_10221(s.method_7909())));
            e.method_10569("count", s.method_7947());
            e.method_10566("components", new class_2487.Opaque(s.components()));
            list.add(e);
        }
        return list;
    }
    /** readNbt(list): replaces the contents with the saved slots */
    @SuppressWarnings("unchecked")
    public void method_7397(class_2499 list) {
        method_5448();
        for (int i = 0; i < list.size(); i++) {
            class_2487 e = list.method_10602(i);
            class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(e.method_10558("id")));
            if (item == null) continue;
            class_1799 stack = new class_1799(item, e.method_10550("count"));
            if (e.method_10580("components") instanceof class_2487.Opaque o) stack.components().putAll((java.util.Map<class_9331<?>, Object>) o.value());
            method_5447(e.method_10550("Slot"), stack);
        }
    }
}
