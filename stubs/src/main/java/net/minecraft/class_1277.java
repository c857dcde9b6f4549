// Stand-in for Minecraft's SimpleInventory (not served by any registry): a fixed number of slots in a list.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1277 implements class_1263 {
    protected final List<class_1799> field_5828;

    public class_1277(int size) { field_5828 = new ArrayList<>(Collections.nCopies(size, class_1799.field_8037)); }
    @Override public int method_5439() { return field_5828.size(); }
    @Override public class_1799 method_5438(int slot) { return slot >= 0 && slot < field_5828.size() ? field_5828.get(slot) : class_1799.field_8037; }
    @Override public void method_5447(int slot, class_1799 stack) { field_5828.set(slot, stack); method_5431(); }
    @Override public class_1799 method_5441(int slot) { class_1799 s = method_5438(slot); if (!s.method_7960()) method_5447(slot, class_1799.field_8037); return s; }
    /**
     * Does nothing here, where the game's version tells the inventory's listeners of the change.
     */
    @Override public void method_5431() {}
}
