// Stand-in for Minecraft's LivingEntity (not served by any registry): health, absorption, status effects, hands, hurt/swing state, damage and death.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();
    private final class_5131 attributes = new class_5131();
    private float health, absorption;
    private boolean dead;
    private class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;
    private class_1268 activeHand = class_1268.field_5808;
    private class_1799 activeStack = class_1799.field_8037;
    private int itemUseTimeLeft;
    public int field_6235, field_6254, field_6213, field_6279;
    public boolean field_6252;
    public class_1268 field_6266;
    public float field_6283, field_6220, field_6241, field_6259;
    public final class_8080 field_42108 = new class_8080();

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
        health = method_6063();
    }

    @Override public void trackFrom(class_1297 server) {
        super.trackFrom(server);
        if (server instanceof class_1309 living) { health = living.health; field_6283 = living.field_6283; field_6241 = living.field_6241; }
    }

    // health
    public float method_6032() { return health; }
    public void method_6033(float v) { health = Math.max(0, Math.min(method_6063(), v)); }
    public float method_6063() { return (float) attributes.method_26852(class_5134.field_23716); }
    public class_5131 method_6127() { return attributes; }
    /** getAttributeInstance */
    public class_1324 method_5996(class_6880<class_1320> attribute) { return attributes.method_45329(attribute); }
    public float method_6067() { return absorption; }
    public void method_6073(float v) { absorption = Math.max(0, v); }
    public boolean method_29504() { return health <= 0; }
    @Override public boolean method_5805() { return super.method_5805() && !method_29504(); }
    @Override public float method_5791() { return field_6241; }
    @Override public void method_5847(float v) { field_6241 = v; }
    @Override public float method_43078() { return field_6283; }
    @Override public void method_5636(float v) { field_6283 = v; }
    @Override public boolean method_5863() { return method_5805(); }
    @Override public boolean method_5810() { return method_5805(); }
    @Override public void method_5697(class_1297 other) { super.method_5697(other); }

    // damage
    public boolean method_5679(class_1282 source) { return method_31481(); }
    /** damage: applies it, sets the hurt time, knocks back from the attacker; false when nothing was taken */
    @Override public boolean method_5643(class_1282 source, float amount) {
        // Armor, resistance and an invulnerability window after a hit are not applied here, unlike
        // Minecraft, so every hit takes its full amount, less any absorption.
        if (method_5679(source) || method_29504() || amount <= 0) return false;
        method_6074(source, amount);
        field_6235 = field_6254 = 10;
        class_1297 attacker = source == null ? null : source.method_5529();
        if (attacker != null) method_6005(0.4, attacker.method_23317() - method_23317(), attacker.method_23321() - method_23321());
        if (method_29504()) method_6078(source);
        return true;
    }
    /** applyDamage: absorption is used up first */
    protected void method_6074(class_1282 source, float amount) {
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        method_6033(health - (amount - absorbed));
    }
    /** kill: health drops to zero and the entity dies of a generic cause */
    @Override public void method_5768() {
        method_6033(0);
        method_6078(method_48923().method_48830());
    }
    /** onDeath */
    public void method_6078(class_1282 source) {
        if (dead) return;
        dead = true;
        MinecraftServer.event("death", method_5477().getString() + (source == null ? "" : " (" + source + ")"));
    }
    /** takeKnockback(strength, x, z): pushed away from the (x, z) direction */
    public void method_6005(double strength, double x, double z) {
        if (strength <= 0 || x * x + z * z < 1.0E-5) return;
        class_243 push = new class_243(x, 0, z).method_1029().method_1021(strength);
        class_243 v = method_18798();
        method_18800(v.field_1352 / 2 - push.field_1352, method_24828() ? Math.min(0.4, v.field_1351 / 2 + strength) : v.field_1351, v.field_1350 / 2 - push.field_1350);
        field_6007 = true;
    }

    // status effects
    public boolean method_6049(class_1293 effect) { return true; }
    /** addStatusEffect: replaces an effect of the same type */
    public boolean method_6092(class_1293 effect) {
        if (!method_6049(effect)) return false;
        // An existing effect of the same type is replaced outright. Minecraft instead merges the
        // two, keeping the stronger or longer one, and can return false when nothing changes.
        effects.put(effect.method_5579(), effect);
        return true;
    }
    public boolean method_6059(class_6880<class_1291> type) { return effects.containsKey(type); }
    public boolean method_6016(class_6880<class_1291> type) { return effects.remove(type) != null; }
    public Collection<class_1293> method_6026() { return effects.values(); }
    public boolean method_6012() { boolean any = !effects.isEmpty(); effects.clear(); return any; }

    // hands and item use
    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5810 ? method_6079() : method_6047(); }
    public void method_6122(class_1268 hand, class_1799 stack) { if (hand == class_1268.field_5810) offHand = stack; else mainHand = stack; }
    public class_1799 method_6047() { return mainHand; }
    public class_1799 method_6079() { return offHand; }
    public class_1306 method_6068() { return class_1306.field_6183; }
    public class_1268 method_6058() { return activeHand; }
    public boolean method_6115() { return !activeStack.method_7960(); }
    /** setCurrentHand: starts using the item in that hand */
    public void method_6019(class_1268 hand) {
        class_1799 stack = method_5998(hand);
        if (stack.method_7960() || method_6115()) return;
        activeHand = hand; activeStack = stack; itemUseTimeLeft = stack.method_7909().method_7881(stack, this);
    }
    /** clearActiveItem */
    public void method_6021() { activeStack = class_1799.field_8037; itemUseTimeLeft = 0; }
    /** consumeItem: finishes using the active item */
    protected void method_6040() {
        if (!method_6115()) return;
        class_1799 result = activeStack.method_7909().method_7861(activeStack, method_37908(), this);
        if (result != activeStack) method_6122(activeHand, result);
        method_6021();
    }
    /** eatFood: one item of the stack is used up */
    public class_1799 method_18866(class_1937 world, class_1799 stack, class_4174 food) {
        // Only one item is used up. Minecraft also applies the food's effects and plays the eating
        // sound.
        stack.method_57008(1, this);
        return stack;
    }
    /** swingHand */
    public void method_6104(class_1268 hand) { field_6252 = true; field_6279 = 0; field_6266 = hand; }
    /** canSee: no solid block between the two eye positions */
    public boolean method_6057(class_1297 other) {
        // There is no range limit here, while Minecraft returns false for entities more than 128
        // blocks away.
        if (other.method_37908() != method_37908()) return false;
        class_3965 hit = method_37908().method_17742(new class_3959(method_33571(), other.method_33571(), class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        return hit.method_17783() == class_239.class_240.field_1333;
    }
    /** getMovementSpeed */
    public float method_6029() { return (float) attributes.method_26852(class_5134.field_23719); }

    @Override public void method_5773() {
        super.method_5773();
        field_6220 = field_6283;
        if (field_6235 > 0) field_6235--;
        if (field_6252 && ++field_6279 >= 6) { field_6279 = 0; field_6252 = false; }
        effects.values().removeIf(e -> !e.method_5585(this, () -> {}));
        if (method_6115() && --itemUseTimeLeft <= 0) method_6040();
        double dx = method_23317() - field_6014, dz = method_23321() - field_5969;
        field_42108.method_48567((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 0.4F);
        if (method_29504() && ++field_6213 >= 20 && !(this instanceof class_1657)) method_31472();
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5652(class_2487 nbt) { nbt.method_10548("Health", health); nbt.method_10548("AbsorptionAmount", absorption); }
    @Override protected void method_5749(class_2487 nbt) { if (nbt.method_10545("Health")) health = nbt.method_10583("Health"); absorption = nbt.method_10583("AbsorptionAmount"); }
}
