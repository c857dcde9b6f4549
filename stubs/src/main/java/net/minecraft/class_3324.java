// Stand-in for Minecraft's PlayerManager (not served by any registry): the joined players: join/leave, lookup by name or UUID, broadcast.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    /** The game mode each player had when leaving (the part of the saved player data a returning player gets back). */
    private final java.util.Map<UUID, class_1934> savedModes = new java.util.HashMap<>();

    public class_3324(MinecraftServer server) { this.server = server; }

    /** getPlayerList */
    public List<class_3222> method_14571() { return List.copyOf(players); }
    /** getPlayer(uuid) */
    public class_3222 method_14602(UUID id) { for (class_3222 p : players) if (p.method_5667().equals(id)) return p; return null; }
    /** getPlayer(name), case-insensitive */
    public class_3222 method_14566(String name) { for (class_3222 p : players) if (p.method_7334().getName().equalsIgnoreCase(name)) return p; return null; }
    /** broadcast(text, overlay): to every player and the console */
    public void method_43514(class_2561 message, boolean overlay) {
        MinecraftServer.SINK.accept("console", message);
        for (class_3222 p : method_14571()) p.method_7353(message, overlay);
    }

    /** Joins a player: creates it in the overworld at the spawn point with a network handler; a returning player gets its game mode back. */
    public class_3222 join(GameProfile profile) {
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, profile);
        new class_3244(server, player);
        if (savedModes.containsKey(profile.getId())) player.method_7336(savedModes.get(profile.getId()));
        server.method_3793().method_14508(profile);
        players.add(player);
        world.method_18107(player);
        return player;
    }
    /** remove: the player leaves the server and its world */
    public void method_14611(class_3222 player) {
        players.remove(player);
        savedModes.put(player.method_5667(), player.gameMode);
        player.markDisconnected();
        player.method_37908().removeEntity(player);
    }
}
