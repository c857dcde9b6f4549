// Stand-in for Minecraft's ClientWorld (not served by any registry): the client's copy of the world: its players and entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_634 field_24430;

    public class_638(class_634 networkHandler) {
        super();
        this.field_24430 = networkHandler;
    }

    /** Adds a player to this world, as the spawn packet does. */
    public void method_2955(class_742 player) { method_8649(player); }

    public Iterable<class_1297> method_18112() { return entities(); }

    /**
     * The entity tracker's work for this client: every entity of the server world is here under the server's UUID and
     * network id, where the server has it (the local player too, after the server moved it); what the server no longer
     * has is gone.
     */
    public void track(class_1937 server, class_746 local) {
        java.util.Set<java.util.UUID> seen = new java.util.HashSet<>();
        for (class_1297 entity : server.entities()) {
            if (entity.method_31481()) continue;
            seen.add(entity.method_5667());
            class_1297 mirror = entity.method_5667().equals(local.method_5667()) ? local : entityBy(entity.method_5667());
            if (mirror == null) {
                mirror = entity instanceof class_1657 player ? new class_745(this, player.method_7334()) : entity.method_5864().method_5883(this);
                if (mirror == null) continue;
                mirror.method_5826(entity.method_5667());
                mirror.method_5838(entity.method_5628());
                method_8649(mirror);
            }
            mirror.trackFrom(entity);
        }
        for (class_1297 entity : entities()) if (entity != local && !seen.contains(entity.method_5667())) removeEntity(entity);
    }

    private class_1297 entityBy(java.util.UUID id) {
        for (class_1297 entity : entities()) if (entity.method_5667().equals(id)) return entity;
        return null;
    }

    /** Plays a sound locally through the client's sound manager. */
    public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
        class_310 client = class_310.method_1551();
        if (client != null) client.method_1483().method_4873(new class_1109(sound, category, volume, pitch, method_8409(), x, y, z));
    }

    /** A sound made by the local player is heard locally; others arrive from the server. */
    @Override
    public void method_43128(class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {
        class_310 client = class_310.method_1551();
        if (client != null && source == client.field_1724) method_8486(x, y, z, sound, category, volume, pitch, false);
    }

    @Override
    public List<class_742> method_18456() {
        List<class_742> players = new ArrayList<>();
        for (class_1297 entity : entities()) if (entity instanceof class_742 player) players.add(player);
        return players;
    }
}
