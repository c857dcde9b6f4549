/*
 * Plays a role's event track to every player in a world while the owner keeps that role, stays
 * alive and the game is active. start records one event per world and sends a play message to each
 * player there. A server tick handler rechecks every event: it stops the track for all listeners
 * when a condition fails, and otherwise drops listeners who left and starts the track for
 * newcomers. initialize registers the two sounds, the packet type and both server hooks once.
 */
package net.welbero.anshar;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.network.RoleEventMusicS2CPacket;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class RoleEventMusic {
    /**
     * listeners holds the players who were sent a play message and so must later get a stop.
     */
    private record Event(UUID owner, class_2960 role, class_2960 sound, Set<class_3222> listeners) {
    }

    /**
     * Weak keys let an unloaded world drop its event; the map is also cleared when the server
     * stops.
     */
    private static final Map<class_3218, Event> ACTIVE = new WeakHashMap<>();
    private static boolean initialized;

    private RoleEventMusic() {
    }

    public static void initialize() {
        if (initialized) return;
        initialized = true;
        for (String path : List.of("scavenger_feast", "schemer_mindgame")) {
            class_2960 id = AnsharIds.id("music_disc." + path);
            // Registers a sound event whose id is the same music_disc id.
            class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
        }
        PayloadTypeRegistry.playS2C().register(RoleEventMusicS2CPacket.ID, RoleEventMusicS2CPacket.CODEC);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> ACTIVE.clear());
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (AnsharBridge.get() == null) return;
            // Iterates a copy because the loop removes entries from ACTIVE.
            for (Map.Entry<class_3218, Event> entry : List.copyOf(ACTIVE.entrySet())) {
                class_3218 world = entry.getKey();
                Event event = entry.getValue();
                class_1657 owner = world.method_18470(event.owner());
                // The role is only looked up when the owner is still found in that world.
                BridgeRole role = owner == null ? null : AnsharBridge.require().world(world).getRole(owner);
                // Stop the music once the owner is gone, lost the role, died or the game ended
                if (owner == null || role == null || !role.id().equals(event.role())
                        || !ScavengerService.alive(owner)
                        || AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE) {
                    // Every listener gets a stop before the event is dropped.
                    event.listeners().forEach(watcher -> send(watcher, event.sound(), false));
                    ACTIVE.remove(world);
                    continue;
                }
                event.listeners().removeIf(watcher -> {
                    // Listeners who changed world, or for whom method_14239 holds, get a stop and
                    // are removed.
                    if (watcher.method_37908() != world || watcher.method_14239()) {
                        send(watcher, event.sound(), false);
                        return true;
                    }
                    return false;
                });
                for (class_3222 viewer : world.method_18456()) {
                    // add is true only for players not yet listening, so late arrivals get a
                    // single play message.
                    if (event.listeners().add(viewer)) send(viewer, event.sound(), true);
                }
            }
        });
    }

    public static void start(class_3222 owner, String track, boolean enabled) {
        if (!enabled) return;
        // The role is captured now, so a later role change stops the track on the next tick.
        BridgeRole role = AnsharBridge.require().world(owner.method_37908()).getRole(owner);
        if (role == null) return;
        Event event = new Event(owner.method_5667(), role.id(), AnsharIds.id("music_disc." + track), new HashSet<>());
        // A world keeps one event; starting a new one stops the old track for its listeners.
        Event old = ACTIVE.put(owner.method_51469(), event);
        if (old != null) old.listeners().forEach(watcher -> send(watcher, old.sound(), false));
        for (class_3222 viewer : owner.method_51469().method_18456()) {
            event.listeners().add(viewer);
            send(viewer, event.sound(), true);
        }
    }

    private static void send(class_3222 player, class_2960 sound, boolean playing) {
        // Players who cannot receive this payload are skipped.
        if (!player.method_14239() && ServerPlayNetworking.canSend(player, RoleEventMusicS2CPacket.ID)) {
            ServerPlayNetworking.send(player, new RoleEventMusicS2CPacket(sound, playing));
        }
    }
}
