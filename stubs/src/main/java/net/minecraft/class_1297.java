// Stand-in for Minecraft's Entity (not served by any registry): keeps type, world, UUID, position, rotation, velocity, flags, command tags and age.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.incrementAndGet();
    protected UUID field_6021 = UUID.randomUUID();
    protected final class_5819 field_5974 = class_5819.method_43047();
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    private boolean removed, onGround, noGravity, sneaking, sprinting, invisible, glowing;
    private int air = 300, fireTicks, frozenTicks;
    private class_1297 vehicle;
    private final java.util.Set<String> commandTags = new java.util.LinkedHashSet<>();
    private double stepDistance;
    public boolean field_5960, field_6037, field_6007;
    public int field_6012;
    public float field_6017, field_5982, field_6004;
    public double field_6014, field_6036, field_5969;
    protected final class_2945 field_6011;
    private static final class_8109 DAMAGE_SOURCES = new class_8109();

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        method_5814(0, 0, 0);
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        field_6011 = builder.method_56911();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);
    protected abstract void method_5749(class_2487 nbt);
    protected abstract void method_5652(class_2487 nbt);

    // identity
    public UUID method_5667() { return field_6021; }
    public void method_5826(UUID uuid) { this.field_6021 = uuid; }
    public int method_5628() { return id; }
    /** setId: a client-side entity takes the network id the server gave it */
    public void method_5838(int id) { this.id = id; }
    public class_1299<?> method_5864() { return type; }
    public class_1937 method_37908() { return world; }
    public void method_51502(class_1937 world) { this.world = world; }
    public MinecraftServer method_5682() { return world == null ? null : world.method_8503(); }
    public class_5819 method_59922() { return field_5974; }
    public class_2945 method_5841() { return field_6011; }
    public class_8109 method_48923() { return DAMAGE_SOURCES; }
    /** playSound(sound): at this entity, volume and pitch 1 */
    public void method_56078(class_3414 sound) { if (sound != null && world != null) world.method_43128(null, x, y, z, sound, class_3419.field_15256, 1.0F, 1.0F); }
    /** getName: the entity type's translated name */
    public class_2561 method_5477() { return class_2561.method_43471(type == null ? "entity.unknown" : type.method_5882()); }
    public class_2561 method_5476() { return method_5477(); }

    // position
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public double method_23323(double heightScale) { return y + method_17682() * heightScale; }
    public double method_23320() { return y + method_5751(); }
    public class_243 method_33571() { return new class_243(x, method_23320(), z); }
    public class_243 method_5836(float tickDelta) { return method_30950(tickDelta).method_1031(0, method_5751(), 0); }
    /** getLerpedPos: between the previous and the current position */
    public class_243 method_30950(float d) { return new class_243(field_6014 + (x - field_6014) * d, field_6036 + (y - field_6036) * d, field_5969 + (z - field_5969) * d); }
    /**
     * This also recomputes onGround from the block just under the feet, which Minecraft's
     * setPosition does not do; there onGround is set by move.
     */
    public void method_5814(double x, double y, double z) { this.x = x; this.y = y; this.z = z; updateGround(); }
    /** setPos */
    public void method_23327(double x, double y, double z) { method_5814(x, y, z); }
    public void method_33574(class_243 pos) { method_5814(pos.field_1352, pos.field_1351, pos.field_1350); }
    /** requestTeleport */
    public void method_5859(double x, double y, double z) { method_5814(x, y, z); field_6014 = x; field_6036 = y; field_5969 = z; }
    /** refreshPositionAndAngles */
    public void method_5808(double x, double y, double z, float yaw, float pitch) { method_5859(x, y, z); method_36456(yaw); method_36457(pitch); field_5982 = yaw; field_6004 = pitch; }
    /** What the entity tracker sends of a server entity to the client's copy (spawn, move, velocity and data tracker packets). */
    public void trackFrom(class_1297 server) {
        field_6014 = server.field_6014; field_6036 = server.field_6036; field_5969 = server.field_5969;
        method_5814(server.x, server.y, server.z);
        yaw = server.yaw; pitch = server.pitch; field_5982 = server.field_5982; field_6004 = server.field_6004;
        velocity = server.velocity;
        sneaking = server.sneaking; sprinting = server.sprinting; invisible = server.invisible; glowing = server.glowing;
        field_6011.copyFrom(server.field_6011);
    }
    private void updateGround() { onGround = world != null && !world.method_8320(class_2338.method_49637(x, y - 0.01, z)).method_26215(); }

    // rotation
    public float method_36454() { return yaw; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public float method_36455() { return pitch; }
    public void method_36457(float pitch) { this.pitch = Math.max(-90, Math.min(90, pitch)); }
    public float method_5791() { return 0; }
    public void method_5847(float headYaw) {}
    public float method_43078() { return 0; }
    public void method_5636(float bodyYaw) {}
    public class_243 method_5720() { return method_5828(1.0F); }
    /**
     * The tickDelta argument is ignored and the current pitch and yaw are used, while Minecraft
     * interpolates both with it.
     */
    public class_243 method_5828(float tickDelta) { return class_243.method_1030(pitch, yaw); }

    // motion
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 v) { this.velocity = v; }
    public void method_18800(double x, double y, double z) { method_18799(new class_243(x, y, z)); }
    public void method_5762(double x, double y, double z) { method_18799(velocity.method_1031(x, y, z)); field_6007 = true; }
    public boolean method_24828() { return onGround; }
    public boolean method_5740() { return noGravity; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    /** move: applies the movement; a downward move stops on top of the first solid block */
    public void method_5784(class_1313 type, class_243 movement) {
        if (field_5960) { method_5814(x + movement.field_1352, y + movement.field_1351, z + movement.field_1350); return; }
        // Only a downward move is stopped, by the first non-air block under the target x and z.
        // Horizontal and upward moves pass through blocks here, unlike Minecraft, which collides
        // on every axis.
        double ny = y + movement.field_1351;
        if (movement.field_1351 < 0 && world != null) {
            for (int by = (int) Math.floor(y - 1.0E-3); by >= (int) Math.floor(ny); by--) {
                if (!world.method_8320(class_2338.method_49637(x + movement.field_1352, by, z + movement.field_1350)).method_26215()) { ny = by + 1; velocity = new class_243(velocity.field_1352, 0, velocity.field_1350); break; }
            }
        }
        double before = stepDistance;
        stepDistance += Math.sqrt(movement.field_1352 * movement.field_1352 + movement.field_1350 * movement.field_1350);
        method_5814(x + movement.field_1352, ny, z + movement.field_1350);
        if (onGround && (int) stepDistance > (int) before) {
            class_2338 below = method_24515().method_10074();
            method_51297(below, world.method_8320(below));
        }
    }
    /** playStepSound */
    protected void method_51297(class_2338 pos, class_2680 state) {}
    /** pushAwayFrom: both entities get a small push apart */
    public void method_5697(class_1297 other) {
        // Unlike Minecraft, the 1/d factor is not capped at 1, so entities under a block apart are
        // pushed harder. For dx 0.25 and dz 0, d becomes 0.5 and each entity is pushed by 0.05
        // here, against 0.025 in Minecraft.
        double dx = other.x - x, dz = other.z - z, d = Math.max(Math.abs(dx), Math.abs(dz));
        if (d < 0.01) return;
        d = Math.sqrt(d);
        dx = dx / d * 0.05 / d; dz = dz / d * 0.05 / d;
        method_5762(-dx, 0, -dz);
        other.method_5762(dx, 0, dz);
    }

    // geometry
    public float method_17681() { return type == null ? 0.6F : type.width(); }
    public float method_17682() { return type == null ? 1.8F : type.height(); }
    public float method_5751() { return method_17682() * 0.85F; }
    public float method_5871() { return 0.0F; }
    public class_238 method_5829() { double w = method_17681() / 2; return new class_238(x - w, y, z - w, x + w, y + method_17682(), z + w); }
    public double method_5649(double x, double y, double z) { double a = this.x - x, b = this.y - y, c = this.z - z; return a * a + b * b + c * c; }
    public double method_5707(class_243 p) { return method_5649(p.field_1352, p.field_1351, p.field_1350); }
    public double method_5858(class_1297 e) { return method_5649(e.x, e.y, e.z); }
    public float method_5739(class_1297 e) { return (float) Math.sqrt(method_5858(e)); }
    /** raycast(maxDistance, tickDelta, includeFluids): blocks along the look direction */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 eye = method_5836(tickDelta);
        return world.method_17742(new class_3959(eye, eye.method_1019(method_5828(tickDelta).method_1021(maxDistance)), class_3959.class_3960.field_17559,
                includeFluids ? class_3959.class_242.field_1347 : class_3959.class_242.field_1348, this));
    }

    // command tags (/tag)
    public java.util.Set<String> method_5752() { return commandTags; }
    /** addCommandTag: false when present or past the 1024-tag limit */
    public boolean method_5780(String tag) { return commandTags.size() < 1024 && commandTags.add(tag); }
    public boolean method_5738(String tag) { return commandTags.remove(tag); }

    // state flags
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    /** kill: an entity is simply removed (living entities die instead) */
    public void method_5768() { method_31472(); }
    /** discard: removes the entity from its world */
    public void method_31472() {
        if (removed) return;
        removed = true;
        if (world != null) world.removeEntity(this);
    }
    public boolean method_7325() { return false; }
    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean v) { sneaking = v; }
    public boolean method_5624() { return sprinting; }
    public void method_5728(boolean v) { sprinting = v; }
    public boolean method_5767() { return invisible; }
    public void method_5648(boolean v) { invisible = v; }
    /**
     * Teams are ignored, while in Minecraft a scoreboard team can let its members see invisible
     * teammates.
     */
    public boolean method_5756(class_1657 viewer) { return invisible && (viewer == null || !viewer.method_7325()); }
    public boolean method_5851() { return glowing; }
    public void method_5834(boolean v) { glowing = v; }
    /**
     * This is always white, while Minecraft takes the colour from the entity's scoreboard team
     * when it has one.
     */
    public int method_22861() { return 0xFFFFFF; }
    public boolean method_5722(class_1297 other) { return false; }
    public boolean method_30948() { return false; }
    public boolean method_5732() { return false; }
    public boolean method_5863() { return false; }
    public boolean method_5810() { return false; }
    public boolean method_5765() { return vehicle != null; }
    public void method_5848() { vehicle = null; }
    /**
     * This is always false, while Minecraft tracks whether the entity is in water.
     */
    public boolean method_5799() { return false; }
    public int method_5669() { return air; }
    public void method_5855(int air) { this.air = air; }
    public int method_20802() { return fireTicks; }
    public void method_20803(int ticks) { this.fireTicks = ticks; }
    public void method_5646() { fireTicks = 0; }
    public int method_32312() { return frozenTicks; }
    public void method_32317(int ticks) { this.frozenTicks = ticks; }

    // interaction
    /** sendMessage: a plain entity has nowhere to show it */
    public void method_43496(class_2561 message) {}
    public class_1269 method_5688(class_1657 player, class_1268 hand) { return class_1269.field_5811; }
    /** onPlayerCollision */
    public void method_5694(class_1657 player) {}
    /** damage: a plain entity takes no damage */
    public boolean method_5643(class_1282 source, float amount) { return false; }

    // ticking
    /** tick: base tick (fire, freeze), then the entity's own motion */
    public void method_5773() {
        if (fireTicks > 0) fireTicks--;
        // Gravity and the move run in this base tick for every non-player. Minecraft's Entity.tick
        // only runs the base tick and leaves motion to subclasses. Fire here only counts down and
        // does no damage.
        if (!noGravity && !onGround && !(this instanceof class_1657)) velocity = velocity.method_1031(0, -0.04, 0);
        if (velocity.method_1027() > 1.0E-7 && !(this instanceof class_1657)) {
            method_5784(class_1313.field_6308, velocity);
            velocity = velocity.method_18805(0.98, 0.98, 0.98);
        }
    }
    /** Called by the world before each tick: keeps the previous position/rotation and counts age. */
    void tickPrologue() { field_6014 = x; field_6036 = y; field_5969 = z; field_5982 = yaw; field_6004 = pitch; field_6012++; }

    // nbt
    /** writeNbt: position, rotation, motion, UUID and custom data */
    public class_2487 method_5647(class_2487 nbt) {
        // Position and motion are saved under separate X/Y/Z and VX/VY/VZ keys, not in Minecraft's
        // Pos, Motion and Rotation lists, so this layout differs from vanilla entity NBT.
        nbt.method_10549("X", x); nbt.method_10549("Y", y); nbt.method_10549("Z", z);
        nbt.method_10548("Yaw", yaw); nbt.method_10548("Pitch", pitch);
        nbt.method_10549("VX", velocity.field_1352); nbt.method_10549("VY", velocity.field_1351); nbt.method_10549("VZ", velocity.field_1350);
        nbt.method_10548("FallDistance", field_6017); nbt.method_10569("Air", air); nbt.method_10569("Fire", fireTicks);
        nbt.method_10556("NoGravity", noGravity); nbt.method_25927("UUID", field_6021);
        class_2499 tags = new class_2499();
        for (String t : commandTags) tags.add(class_2519.method_23256(t));
        if (!tags.isEmpty()) nbt.method_10566("Tags", tags);
        method_5652(nbt);
        return nbt;
    }
    /** readNbt */
    public void method_5651(class_2487 nbt) {
        method_5814(nbt.method_10574("X"), nbt.method_10574("Y"), nbt.method_10574("Z"));
        method_36456(nbt.method_10583("Yaw")); method_36457(nbt.method_10583("Pitch"));
        velocity = new class_243(nbt.method_10574("VX"), nbt.method_10574("VY"), nbt.method_10574("VZ"));
        field_6017 = nbt.method_10583("FallDistance"); air = nbt.method_10550("Air"); fireTicks = nbt.method_10550("Fire");
        noGravity = nbt.method_10577("NoGravity");
        commandTags.clear();
        class_2499 tags = nbt.method_10554("Tags", 8);
        for (int i = 0; i < tags.size(); i++) commandTags.add(tags.get(i).method_10714());
        if (nbt.method_25928("UUID")) field_6021 = nbt.method_25926("UUID");
        method_5749(nbt);
    }

    @Override public String toString() { return getClass().getSimpleName() + "['" + method_5477().getString() + "'/" + id + ", x=" + Math.round(x * 100) / 100.0 + ", y=" + Math.round(y * 100) / 100.0 + ", z=" + Math.round(z * 100) / 100.0 + "]"; }
}
