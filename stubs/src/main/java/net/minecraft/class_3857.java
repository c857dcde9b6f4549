// Stand-in for Minecraft's ThrownItemEntity (not served by any registry): a thrown projectile shown as an item stack, its default item given by the subclass.
package net.minecraft;

public abstract class class_3857 extends class_1682 implements class_3856 {
    private class_1799 stack;

    public class_3857(class_1299<? extends class_3857> type, class_1937 world) { super(type, world); }
    public class_3857(class_1299<? extends class_3857> type, class_1309 owner, class_1937 world) { super(type, owner, world); }

    /** getDefaultItem */
    protected abstract class_1792 method_16942();
    /** setItem */
    public void method_16940(class_1799 stack) { this.stack = stack; }
    /** getStack: the set stack, else the default item's stack */
    @Override public class_1799 method_7495() { return stack != null ? stack : method_16942().method_7854(); }
}
