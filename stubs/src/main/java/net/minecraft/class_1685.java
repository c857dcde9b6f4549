// Stand-in for Minecraft's TridentEntity (not served by any registry): a thrown trident carrying its item stack.
package net.minecraft;

public class class_1685 extends class_1665 {
    public class_1685(class_1299<? extends class_1685> type, class_1937 world) { super(type, world); }
    /** A trident thrown by owner, carrying the stack. */
    public class_1685(class_1937 world, class_1309 owner, class_1799 stack) {
        this(class_1299.field_6127, world);
        method_5814(owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321());
        method_7432(owner);
        setStack(stack);
    }
    /** A trident hits for 8, whatever its speed. */
    @Override protected float hitDamage() { return 8.0F; }
    @Override protected void method_7454(class_3966 hit) { super.method_7454(hit); }
    @Override public void method_5694(class_1657 player) { super.method_5694(player); }
    @Override public class_1799 method_59958() { return super.method_59958(); }
}
