// Stand-in for Minecraft's World (not served by any registry): a flat world (solid below y=0) that keeps blocks set on it, entities, players and time.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public abstract class class_1937 {
    public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));
    public final boolean field_9236;
    public final class_5819 field_9229 = class_5819.method_43047();
    private final class_5321<class_1937> key;
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final Map<class_2338, class_2680> blocks = new HashMap<>();
    private final Map<class_2338, class_2586> blockEntities = new HashMap<>();
    private final class_2784 border = new class_2784();
    protected long time;

    /** A client-side world (the client world calls this). */
    protected class_1937() { this(field_25179, true); }
    protected class_1937(class_5321<class_1937> key, boolean isClient) { this.key = key; this.field_9236 = isClient; }

    public boolean method_8608() { return field_9236; }
    public long method_8510() { return time; }
    public class_5819 method_8409() { return field_9229; }
    public class_5321<class_1937> method_27983() { return key; }
    public MinecraftServer method_8503() { return null; }
    /**
     * Always the origin here, while Minecraft reads the spawn position from the world's
     * properties.
     */
    public class_2338 method_43126() { return class_2338.field_10980; }

    // entities
    /** spawnEntity: false when an entity with that UUID is already here */
    public boolean method_8649(class_1297 e) {
        if (e == null || e.method_31481() || entities.containsKey(e.method_5667())) return false;
        e.method_51502(this);
        entities.put(e.method_5667(), e);
        return true;
    }
    /** Takes an entity out of this world (discard, disconnect, change of world). */
    public void removeEntity(class_1297 e) { if (entities.get(e.method_5667()) == e) entities.remove(e.method_5667()); }
    public List<class_1297> entities() { return new ArrayList<>(entities.values()); }
    public List<? extends class_1657> method_18456() { return entities.values().stream().filter(e -> e instanceof class_1657).map(e -> (class_1657) e).toList(); }
    public class_1657 method_18470(UUID id) { return entities.get(id) instanceof class_1657 p ? p : null; }
    public class_1297 method_8469(int id) { for (class_1297 e : entities.values()) if (e.method_5628() == id) return e; return null; }
    /** getEntitiesByType(filter, box, predicate) */
    public <T extends class_1297> List<T> method_18023(class_5575<class_1297, T> filter, class_238 box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities()) {
            T t = filter.method_31796(e);
            if (t != null && box.method_994(t.method_5829()) && predicate.test(t)) out.add(t);
        }
        return out;
    }
    /** getOtherEntities(except, box, predicate) */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities()) if (e != except && box.method_994(e.method_5829()) && predicate.test(e)) out.add(e);
        return out;
    }
    public List<class_1297> method_8335(class_1297 except, class_238 box) { return method_8333(except, box, e -> true); }

    // blocks
    public class_2680 method_8320(class_2338 pos) {
        class_2680 s = blocks.get(pos);
        return s != null ? s : pos.method_10264() < 0 ? class_2246.field_10340.method_9564() : class_2246.field_10124.method_9564();
    }
    /** setBlockState */
    public boolean method_8501(class_2338 pos, class_2680 state) { blocks.put(pos.method_10062(), state); return true; }
    public class_2586 method_8321(class_2338 pos) { return blockEntities.get(pos); }
    /** Places a block entity at its position. */
    public void addBlockEntity(class_2586 be) { be.method_31662(this); blockEntities.put(be.method_11016(), be); }
    /**
     * Always empty here, even where a water block is set, while Minecraft returns the fluid of the
     * block state at the position.
     */
    public class_3610 method_8316(class_2338 pos) { return class_3610.EMPTY; }
    /**
     * Every position counts as loaded in this stub, while Minecraft answers from the chunks
     * actually loaded.
     */
    public boolean method_22340(class_2338 pos) { return true; }
    public int method_31607() { return -64; }
    public boolean method_31606(class_2338 pos) { return pos.method_10264() < -64 || pos.method_10264() >= 320; }
    /** isSkyVisible: no solid block above, up to the build limit */
    public boolean method_8311(class_2338 pos) {
        for (Map.Entry<class_2338, class_2680> b : blocks.entrySet())
            if (b.getKey().method_10263() == pos.method_10263() && b.getKey().method_10260() == pos.method_10260() && b.getKey().method_10264() > pos.method_10264() && !b.getValue().method_26215()) return false;
        return pos.method_10264() >= 0;
    }
    /** getLightLevel: no light sources; sky light where the sky is visible */
    public int method_8314(class_1944 type, class_2338 pos) { return type == class_1944.field_9284 && method_8311(pos) ? 15 : 0; }
    public class_2784 method_8621() { return border; }
    /** canPlayerModifyAt: inside the border and the player may build */
    public boolean method_8505(class_1657 player, class_2338 pos) { return border.method_11952(pos) && player.method_31549().field_7476; }
    /** getBlockCollisions: the full-cube shapes of the solid blocks the box touches */
    public Iterable<class_265> method_20812(class_1297 entity, class_238 box) {
        List<class_265> out = new ArrayList<>();
        for (int x = (int) Math.floor(box.field_1323); x < Math.ceil(box.field_1320); x++)
            for (int y = (int) Math.floor(box.field_1322); y < Math.ceil(box.field_1325); y++)
                for (int z = (int) Math.floor(box.field_1321); z < Math.ceil(box.field_1324); z++) {
                    class_2338 p = new class_2338(x, y, z);
                    class_265 shape = method_8320(p).method_26220(this, p);
                    if (!shape.method_1110()) out.add(shape.method_1096(x, y, z));
                }
        return out;
    }
    /** isSpaceEmpty(box): no solid block inside */
    public boolean method_18026(class_238 box) { return !method_20812(null, box).iterator().hasNext(); }
    /** isSpaceEmpty(entity, box): no solid block and no other collidable entity */
    public boolean method_8587(class_1297 entity, class_238 box) { return method_18026(box) && method_8333(entity, box, class_1297::method_30948).isEmpty(); }
    /** raycast: steps through the blocks on the segment (voxel walk); misses when nothing solid is hit */
    public class_3965 method_17742(class_3959 ctx) {
        // Only the segment's ends are read from the context and any non-air block counts as a
        // full-cube hit, while Minecraft tests the block and fluid shapes the context asks for.
        class_243 a = ctx.method_17750(), b = ctx.method_17747(), d = b.method_1020(a);
        int x = (int) Math.floor(a.field_1352), y = (int) Math.floor(a.field_1351), z = (int) Math.floor(a.field_1350);
        int sx = (int) Math.signum(d.field_1352), sy = (int) Math.signum(d.field_1351), sz = (int) Math.signum(d.field_1350);
        double tdx = sx == 0 ? Double.MAX_VALUE : Math.abs(1 / d.field_1352), tdy = sy == 0 ? Double.MAX_VALUE : Math.abs(1 / d.field_1351), tdz = sz == 0 ? Double.MAX_VALUE : Math.abs(1 / d.field_1350);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? x + 1 - a.field_1352 : a.field_1352 - x);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? y + 1 - a.field_1351 : a.field_1351 - y);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? z + 1 - a.field_1350 : a.field_1350 - z);
        class_2350 side = class_2350.field_11036;
        double t = 0;
        // Stops after 1024 block steps even if the segment goes on and then reports a miss, while
        // Minecraft walks the whole segment.
        for (int i = 0; i < 1024 && t <= 1; i++) {
            class_2338 p = new class_2338(x, y, z);
            if (!method_8320(p).method_26215()) return new class_3965(a.method_1019(d.method_1021(t)), side, p, i == 0);
            if (tx <= ty && tx <= tz) { t = tx; tx += tdx; x += sx; side = sx > 0 ? class_2350.field_11039 : class_2350.field_11034; }
            else if (ty <= tz) { t = ty; ty += tdy; y += sy; side = sy > 0 ? class_2350.field_11033 : class_2350.field_11036; }
            else { t = tz; tz += tdz; z += sz; side = sz > 0 ? class_2350.field_11043 : class_2350.field_11035; }
        }
        class_2350 facing = Math.abs(d.field_1351) >= Math.max(Math.abs(d.field_1352), Math.abs(d.field_1350)) ? (d.field_1351 > 0 ? class_2350.field_11033 : class_2350.field_11036)
                : Math.abs(d.field_1352) > Math.abs(d.field_1350) ? (d.field_1352 > 0 ? class_2350.field_11039 : class_2350.field_11034) : (d.field_1350 > 0 ? class_2350.field_11043 : class_2350.field_11035);
        return class_3965.method_17778(b, facing, class_2338.method_49638(b));
    }

    // sounds and particles (reported through the server's event hook)
    /** playSound(except, x, y, z, sound, category, volume, pitch) */
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        // The sound is only reported through the server's event hook, while Minecraft's server
        // world sends it to the nearby players other than except.
        MinecraftServer.event("sound", sound.method_14833() + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " (" + category.name() + ", volume " + volume + ", pitch " + pitch + ")" + (except == null ? "" : " except " + except.method_7334().getName()));
    }
    /** playSound(except, pos, sound, category, volume, pitch) */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        method_43128(except, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, sound, category, volume, pitch);
    }
    /** addParticle: a client-side effect; the stand-in reports it */
    public void method_8406(class_2394 effect, double x, double y, double z, double vx, double vy, double vz) {
        MinecraftServer.event("particle", effect + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z));
    }
    static String fmt(double v) { return String.valueOf(Math.round(v * 100) / 100.0); }

    /** One tick: time advances, then every entity ticks (removed ones are skipped). */
    public void tick() {
        time++;
        for (class_1297 e : entities()) {
            if (e.method_31481() || e.method_37908() != this) continue;
            e.tickPrologue();
            e.method_5773();
        }
    }
    @Override public String toString() { return getClass().getSimpleName() + "[" + key.method_29177() + "]"; }
}
