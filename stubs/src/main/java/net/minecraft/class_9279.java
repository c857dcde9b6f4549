// Stand-in for Minecraft's NbtComponent (not served by any registry): the custom-data component, an immutable NBT compound stored on an item stack.
package net.minecraft;

import java.util.function.Consumer;

public final class class_9279 {
    public static final class_9279 field_49302 = new class_9279(new class_2487());
    private final class_2487 nbt;

    private class_9279(class_2487 nbt) { this.nbt = nbt; }
    /** of(nbt): keeps a copy */
    public static class_9279 method_57456(class_2487 nbt) { return new class_9279(nbt.method_10553()); }
    /** set(type, stack, nbt): an empty compound removes the component */
    public static void method_57453(class_9331<class_9279> type, class_1799 stack, class_2487 nbt) {
        if (nbt.method_33133()) stack.method_57381(type); else stack.method_57379(type, method_57456(nbt));
    }
    /** apply(type, stack, edit): edits a copy of the current data and stores it back */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, Consumer<class_2487> edit) {
        class_2487 copy = stack.method_57825(type, field_49302).method_57461();
        edit.accept(copy);
        method_57453(type, stack, copy);
    }
    public boolean method_57458() { return nbt.method_33133(); }
    /** copyNbt */
    public class_2487 method_57461() { return nbt.method_10553(); }
    @Override public boolean equals(Object o) { return o instanceof class_9279 c && c.nbt.equals(nbt); }
    @Override public int hashCode() { return nbt.hashCode(); }
    @Override public String toString() { return nbt.toString(); }
}
