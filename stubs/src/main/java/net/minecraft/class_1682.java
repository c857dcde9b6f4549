// Stand-in for Minecraft's ThrownEntity (not served by any registry): a thrown projectile (snowball-like flight).
package net.minecraft;

public abstract class class_1682 extends class_1676 {
    protected class_1682(class_1299<? extends class_1682> type, class_1937 world) { super(type, world); }
    protected class_1682(class_1299<? extends class_1682> type, double x, double y, double z, class_1937 world) { this(type, world); method_5814(x, y, z); }
    protected class_1682(class_1299<? extends class_1682> type, class_1309 owner, class_1937 world) { this(type, owner.method_23317(), owner.method_23320() - 0.1, owner.method_23321(), world); method_7432(owner); }
}
