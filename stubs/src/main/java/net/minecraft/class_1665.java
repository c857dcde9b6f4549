// Stand-in for Minecraft's PersistentProjectileEntity (not served by any registry): an arrow-like projectile that carries its item, damages what it hits and sticks where it lands.
package net.minecraft;

public abstract class class_1665 extends class_1676 {
    private class_1799 stack = class_1799.field_8037;
    protected boolean field_7588;
    private double damage = 2.0;
    protected boolean dealtDamage;

    protected class_1665(class_1299<? extends class_1665> type, class_1937 world) { super(type, world); }
    protected void setStack(class_1799 stack) { this.stack = stack.method_7972(); }
    /** getWeaponStack */
    public class_1799 method_59958() { return stack; }
    /** Damage of a hit: the base damage scaled by speed (arrows). */
    protected float hitDamage() { return (float) Math.ceil(damage * method_18798().method_1033()); }
    /** onEntityHit: one hit per flight, then it bounces off */
    @Override protected void method_7454(class_3966 hit) {
        if (dealtDamage) return;
        dealtDamage = true;
        hit.method_17782().method_5643(method_48923().method_48811(this, method_24921()), hitDamage());
        method_18799(method_18798().method_18805(-0.01, -0.1, -0.01));
    }
    @Override protected void method_24920(class_3965 hit) { field_7588 = true; method_18799(class_243.field_1353); method_5875(true); }
    @Override public void method_5773() { if (!field_7588) super.method_5773(); }
    /** onPlayerCollision: a landed projectile goes back to the owner's inventory */
    @Override public void method_5694(class_1657 player) {
        if (field_7588 && player == method_24921() && !stack.method_7960() && player.method_31548().method_7394(stack.method_7972())) method_31472();
    }
}
