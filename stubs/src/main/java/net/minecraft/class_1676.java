// Stand-in for Minecraft's ProjectileEntity (not served by any registry): an owned projectile that flies, then hits an entity or a block.
package net.minecraft;

import java.util.UUID;

public abstract class class_1676 extends class_1297 {
    private UUID ownerId;
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) { super(type, world); }

    /** getOwner: the thrower, looked up in this world when only its UUID is known */
    public class_1297 method_24921() {
        if (owner != null && !owner.method_31481()) return owner;
        if (ownerId != null && method_37908() instanceof class_3218 w) owner = w.method_14190(ownerId);
        return owner;
    }
    public void method_7432(class_1297 owner) { this.owner = owner; this.ownerId = owner == null ? null : owner.method_5667(); }
    /** canHit: not the owner, not a spectator, alive */
    protected boolean method_26958(class_1297 e) { return e.method_5805() && e != method_24921() && !(e instanceof class_1657 p && p.method_7325()); }
    /** setVelocity(x, y, z, speed, divergence) */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        class_243 v = new class_243(x, y, z).method_1029().method_1021(speed);
        method_18799(v);
        method_36456((float) Math.toDegrees(Math.atan2(v.field_1352, v.field_1350)));
        method_36457((float) Math.toDegrees(Math.atan2(v.field_1351, v.method_37267())));
    }
    /** setVelocity(shooter, pitch, yaw, roll, speed, divergence): thrown along the shooter's look, plus its motion */
    public void method_24919(class_1297 shooter, float pitch, float yaw, float roll, float speed, float divergence) {
        class_243 dir = class_243.method_1030(pitch + roll, yaw);
        method_7485(dir.field_1352, dir.field_1351, dir.field_1350, speed, divergence);
        class_243 sv = shooter.method_18798();
        method_18799(method_18798().method_1031(sv.field_1352, shooter.method_24828() ? 0 : sv.field_1351, sv.field_1350));
    }
    /** onCollision: dispatches to the entity or block handler */
    protected void method_7488(class_239 hit) {
        if (hit instanceof class_3966 e) method_7454(e);
        else if (hit instanceof class_3965 b) method_24920(b);
    }
    /** onEntityHit */
    protected void method_7454(class_3966 hit) {}
    /** onBlockHit */
    protected void method_24920(class_3965 hit) {}

    /** tick: gravity, then the path is checked for a block and an entity before moving */
    @Override public void method_5773() {
        if (!method_5740()) method_18799(method_18798().method_1031(0, -0.03, 0));
        class_243 from = method_19538(), to = from.method_1019(method_18798());
        class_239 hit = method_37908().method_17742(new class_3959(from, to, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, this));
        if (hit.method_17783() != class_239.class_240.field_1333) to = hit.method_17784();
        class_3966 entityHit = class_1675.method_18077(method_37908(), this, from, to, method_5829().method_18804(method_18798()).method_1014(1.0), this::method_26958);
        if (entityHit != null) hit = entityHit;
        method_33574(to);
        method_18799(method_18798().method_1021(0.99));
        if (hit.method_17783() != class_239.class_240.field_1333) method_7488(hit);
    }
    @Override protected void method_5693(class_2945.class_9222 builder) {}
    @Override protected void method_5652(class_2487 nbt) { if (ownerId != null) nbt.method_25927("Owner", ownerId); }
    @Override protected void method_5749(class_2487 nbt) { if (nbt.method_25928("Owner")) { ownerId = nbt.method_25926("Owner"); owner = null; } }
}
