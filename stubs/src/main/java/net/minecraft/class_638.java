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
