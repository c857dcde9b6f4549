// Stand-in for Minecraft's ClientPlayNetworkHandler (not served by any registry): the client's tab list (players by UUID) and the vanilla packets it sent.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class class_634 {
    private final class_310 client;
    private final GameProfile profile;
    private final Map<UUID, class_640> field_3693 = new LinkedHashMap<>();
    /** Vanilla packets sent to the server, in order. */
    public final List<Object> sent = new ArrayList<>();

    public class_634(class_310 client, GameProfile profile) { this.client = client; this.profile = profile; }

    public GameProfile method_2879() { return profile; }

    /** Adds (or replaces) a tab-list entry, as a player-list packet does. */
    public class_640 addPlayer(GameProfile profile, class_1934 gameMode) {
        class_640 entry = new class_640(profile, gameMode);
        field_3693.put(profile.getId(), entry);
        return entry;
    }

    public void removePlayer(UUID uuid) { field_3693.remove(uuid); }

    /** The server's player-list packets: each joined player is in the tab list with its current game mode; players who left are dropped. */
    public void trackPlayerList(List<class_3222> players) {
        java.util.Set<UUID> joined = new java.util.HashSet<>();
        for (class_3222 player : players) {
            joined.add(player.method_5667());
            class_640 entry = field_3693.get(player.method_5667());
            if (entry == null) addPlayer(player.method_7334(), player.gameMode);
            else entry.setGameMode(player.gameMode);
        }
        field_3693.keySet().retainAll(joined);
    }

    public class_640 method_2871(UUID uuid) { return field_3693.get(uuid); }
    public Collection<class_640> method_2880() { return List.copyOf(field_3693.values()); }
    public Collection<UUID> method_31363() { return List.copyOf(field_3693.keySet()); }

    /** Sends a vanilla packet: it is recorded, and a selected-slot update is applied to this client's player on the server. */
    public void method_52787(Object packet) {
        sent.add(packet);
        class_3222 serverPlayer = net.fabricmc.fabric.impl.networking.LocalNetworking.localPlayer();
        if (packet instanceof class_2868 slot && serverPlayer != null && slot.method_12442() >= 0 && slot.method_12442() < 9)
            serverPlayer.method_31548().field_7545 = slot.method_12442();
    }
}
