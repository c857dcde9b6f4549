/*
 * Tracks, per world, which living players are in a chase with a Springtrap and publishes their ids
 * to SpringtrapWorldComponent as chase listeners. initialize registers tick once for the end of
 * every server tick. On every fifth world tick, tick compares each Springtrap's position with the
 * one stored last time to get its movement. A hunter that faces a nearby victim and moves toward
 * it, or swings while close, starts or renews a 60-tick chase. Chases end on expiry, when either
 * side is gone or when the pair drifts apart. Worlds without an active, enabled game lose their
 * state and listeners.
 */
package net.welbero.anshar;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class SpringtrapChaseService {
    /**
     * Holds the per-world chase state. An entry is created on the first processed tick and removed
     * when the game is not active, or cleared for all worlds on server stop.
     */
    private static final Map<class_3218, ChaseState> WORLDS = new HashMap<>();
    /**
     * Keeps a second initialize call from registering the tick and stop listeners again.
     */
    private static boolean initialized;
    private SpringtrapChaseService() {}
    public static void initialize() {
        if (initialized) return;
        initialized = true;
        ServerTickEvents.END_SERVER_TICK.register(SpringtrapChaseService::tick);
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> WORLDS.clear());
    }

    private static void tick(MinecraftServer server) {
        GameBridge bridge = AnsharBridge.get();
        // Without a bridge nothing runs, and each world keeps its last listener set.
        if (bridge == null) {
            return;
        }

        for (class_3218 world : server.method_3738()) {
            SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(world);

            if (AnsharConfig.get().springtrap.enable_springtrap && bridge.world(world).gameStatus() == BridgeGameStatus.ACTIVE) {
                // Work runs only when method_8510 is a multiple of 5, so stored positions are 5
                // ticks apart and the listener set is held unchanged in between.
                if (world.method_8510() % 5L != 0L) {
                    continue;
                }

                ChaseState state = WORLDS.computeIfAbsent(world, ignored -> new ChaseState());
                List<class_3222> living = world.method_18456().stream()
                        .filter(bridge::isPlayerAliveAndSurvival)
                        .toList();
                List<class_3222> hunters = living.stream()
                        .filter(SpringtrapService::isSpringtrap)
                        .toList();
                Map<UUID, class_3222> huntersById = new HashMap<>();
                Map<UUID, class_3222> victimsById = new HashMap<>();
                hunters.forEach(player -> huntersById.put(player.method_5667(), player));
                living.stream()
                        .filter(player -> !SpringtrapService.isSpringtrap(player))
                        .forEach(player -> victimsById.put(player.method_5667(), player));
                // Drops stored positions of players who are no longer living Springtraps, so a
                // returning hunter starts without a previous sample.
                state.positions.keySet().retainAll(huntersById.keySet());

                for (class_3222 hunter : hunters) {
                    // put stores the current position and hands back the previous one; with no
                    // previous sample, movement is field_1353.
                    class_243 previous = state.positions.put(hunter.method_5667(), hunter.method_19538());
                    class_243 movement = previous == null
                            ? class_243.field_1353
                            : hunter.method_19538().method_1020(previous);

                    for (class_3222 victim : victimsById.values()) {
                        class_243 toward = victim.method_19538().method_1020(hunter.method_19538());
                        // squared distance
                        double distance = toward.method_1027();
                        // A victim counts only within squared distance 256 (16 blocks), at most 6
                        // apart on that axis, and only when method_6057 passes for the hunter.
                        if (distance > 256.0D || Math.abs(toward.field_1351) > 6.0D || !hunter.method_6057(victim)) continue;

                        class_243 direction = new class_243(
                                toward.field_1352,
                                0.0D,
                                toward.field_1350
                        ).method_1029();
                        class_243 horizontal = new class_243(
                                movement.field_1352,
                                0.0D,
                                movement.field_1350
                        );
                        class_243 look = hunter.method_5828(1.0F);
                        // Facing means the flattened look vector and the flattened direction to
                        // the victim have a dot product over 0.25, which is within about 75.5
                        // degrees.
                        boolean facing = new class_243(
                                look.field_1352,
                                0.0D,
                                look.field_1350
                        ).method_1029().method_1026(direction) > 0.25D;
                        // Advancing means the 5-tick horizontal movement has squared length
                        // between 0.0025 and 64 (0.05 to 8 blocks) and a dot product over 0.15
                        // with the direction to the victim; larger jumps never count.
                        boolean advancing = horizontal.method_1027() > 0.0025D
                                && horizontal.method_1027() < 64.0D
                                && horizontal.method_1029().method_1026(direction) > 0.15D;
                        // A facing hunter that advances, or has field_6252 set within squared
                        // distance 36 (6 blocks), sets the pair's expiry to the current time plus
                        // 60 ticks; renewing overwrites the old expiry.
                        if (facing && (advancing || hunter.field_6252 && distance <= 36.0D)) state.until.put(new Chase(hunter.method_5667(), victim.method_5667()), world.method_8510() + 60L);
                    }
                }

                Set<UUID> listeners = new HashSet<>();
                // A pair is dropped once its expiry is earlier than the current time, when either
                // player is no longer living in their role here, or when method_5858 between them
                // exceeds 576. Each kept pair adds both ids to the listener set.
                state.until.entrySet().removeIf(entry -> {
                    class_3222 hunter = huntersById.get(entry.getKey().hunter());
                    class_3222 victim = victimsById.get(entry.getKey().victim());
                    if (entry.getValue() < world.method_8510() || hunter == null
                            || victim == null
                            || hunter.method_5858(victim) > 576.0D) {
                        return true;
                    }

                    listeners.add(hunter.method_5667());
                    listeners.add(victim.method_5667());
                    return false;
                });
                // The listener set is replaced on every processed tick, even with an empty set.
                component.setChaseListeners(listeners);
            } else {
                // A disabled config or inactive game discards the world's state, so the next game
                // starts with no stored positions or chases.
                WORLDS.remove(world);
                component.setChaseListeners(Set.of());
            }
        }
    }
    private record Chase(UUID hunter, UUID victim) {}

    private static final class ChaseState {
        private final Map<UUID, class_243> positions = new HashMap<>();
        private final Map<Chase, Long> until = new HashMap<>();
    }
}
