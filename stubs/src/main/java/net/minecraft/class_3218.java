// Stand-in for Minecraft's ServerWorld (not served by any registry): the server's world: its players, entity lookups, particles, saved states and scoreboard.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStates = new class_26();
    private class_2338 spawnPos = class_2338.field_10980;

    public class_3218(MinecraftServer server, class_5321<class_1937> key) { super(key, false); this.server = server; }

    @Override public MinecraftServer method_8503() { return server; }
    @Override public class_2338 method_43126() { return spawnPos; }
    /** setSpawnPos */
    public void method_8554(class_2338 pos, float angle) { spawnPos = pos.method_10062(); }
    public class_26 method_17983() { return persistentStates; }
    public class_2995 method_14170() { return server.method_3845(); }

    @Override public List<class_3222> method_18456() { return entities().stream().filter(e -> e instanceof class_3222).map(e -> (class_3222) e).toList(); }
    /** getPlayers(predicate) */
    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) { return method_18456().stream().filter(predicate).toList(); }
    /** getEntity(uuid) */
    public class_1297 method_14190(UUID id) { for (class_1297 e : entities()) if (e.method_5667().equals(id)) return e; return null; }
    /** iterateEntities */
    public Iterable<class_1297> method_27909() { return entities(); }
    /** getEntitiesByType(filter, predicate): anywhere in the world */
    public <T extends class_1297> List<? extends T> method_18198(class_5575<class_1297, T> filter, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (class_1297 e : entities()) { T t = filter.method_31796(e); if (t != null && predicate.test(t)) out.add(t); }
        return out;
    }
    /** spawnEntity */
    @Override public boolean method_8649(class_1297 e) { return super.method_8649(e); }
    /** Adds a player that joined or came from another world. */
    public void method_18107(class_3222 player) { super.method_8649(player); }
    /** getChunk(x, z): the stand-in world is always loaded; returns the chunk position */
    public class_1923 method_8497(int x, int z) { return new class_1923(x, z); }

    /** spawnParticles(effect, x, y, z, count, dx, dy, dz, speed): reported; returns the number sent */
    public <T extends class_2394> int method_14199(T effect, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        MinecraftServer.event("particles", count + " x " + effect + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z));
        return count;
    }
    /** spawnParticles(viewer, effect, force, x, y, z, count, dx, dy, dz, speed): only that player sees them */
    public <T extends class_2394> boolean method_14166(class_3222 viewer, T effect, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        MinecraftServer.event("particles", count + " x " + effect + " at " + fmt(x) + " " + fmt(y) + " " + fmt(z) + " for " + viewer.method_7334().getName());
        return true;
    }
}
