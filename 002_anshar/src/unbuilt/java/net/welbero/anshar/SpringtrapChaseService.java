/*
 * Marks pairs of a Springtrap hunter and a living victim as being in a chase and publishes the
 * players involved to each world's SpringtrapWorldComponent as chase listeners. A server-tick hook
 * samples each active world on every fifth tick. There it records hunter positions, starts or
 * renews a 60-tick chase whenever a hunter faces a victim it can see and either moves toward it or
 * passes the field_6252 check. Expired or broken chases are dropped before the listener set is
 * rebuilt.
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
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class SpringtrapChaseService {
    private static final Map<class_3218, ChaseState> WORLDS = new HashMap<>();
    private static boolean initialized;

    private SpringtrapChaseService() {
    }

    /**
     * The flag makes repeat calls harmless, so the tick and stop hooks are registered only once.
     */
    public static void initialize() {
        if (initialized) return;
        initialized = true;
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(SpringtrapChaseService::tick);
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents.SERVER_STOPPED.register(server -> WORLDS.clear());
    }

    private static void tick(net.minecraft.server.MinecraftServer server) {
        GameBridge bridge = AnsharBridge.get();
        if (bridge == null) return;
        for (class_3218 world : server.method_3738()) {
            SpringtrapWorldComponent component = (SpringtrapWorldComponent) (Object) SpringtrapWorldComponent.KEY.get(world);
            // This check runs on every tick, ahead of the fifth-tick gate, so turning Springtrap
            // off or ending the game clears that world's state and listeners at once.
            if (!AnsharConfig.get().springtrap.enable_springtrap || bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE) {
                WORLDS.remove(world);
                component.setChaseListeners(Set.of());
                continue;
            }
            // Sampling happens only when method_8510 is a multiple of 5, so movement is measured
            // across that five-step gap.
            if (world.method_8510() % 5L != 0L) continue;
            ChaseState state = WORLDS.computeIfAbsent(world, ignored -> new ChaseState());
            List<class_3222> living = world.method_18456().stream()
                    .filter(bridge::isPlayerAliveAndSurvival).toList();
            List<class_3222> hunters = living.stream()
                    .filter(SpringtrapService::isSpringtrap).toList();
            Map<UUID, class_3222> huntersById = new HashMap<>();
            Map<UUID, class_3222> victimsById = new HashMap<>();
            hunters.forEach(player -> huntersById.put(player.method_5667(), player));
            living.stream().filter(player -> !SpringtrapService.isSpringtrap(player))
                    .forEach(player -> victimsById.put(player.method_5667(), player));
            // Positions of players who are no longer hunters are dropped, so a returning hunter
            // starts again with no previous position.
            state.positions.keySet().retainAll(huntersById.keySet());
            for (class_3222 hunter : hunters) {
                class_243 lastPosition = state.positions.put(hunter.method_5667(), hunter.method_19538());
                // The first sample for a hunter falls back to class_243.field_1353 as its
                // movement.
                class_243 movement = lastPosition == null ? class_243.field_1353 : hunter.method_19538().method_1020(lastPosition);
                for (class_3222 victim : victimsById.values()) {
                    class_243 toward = victim.method_19538().method_1020(hunter.method_19538());
                    double distance = toward.method_1027();
                    // A victim is skipped when the method_1027 value of the offset is over 256,
                    // when its field_1351 part is over 6, or when it fails hunter.method_6057.
                    if (distance > 256.0 || Math.abs(toward.field_1351) > 6.0 || !hunter.method_6057(victim)) continue;
                    class_243 direction = new class_243(toward.field_1352, 0.0, toward.field_1350).method_1029();
                    class_243 horizontalMovement = new class_243(movement.field_1352, 0.0, movement.field_1350);
                    class_243 look = hunter.method_5828(1f);
                    boolean facingVictim = new class_243(look.field_1352, 0.0, look.field_1350)
                            .method_1029().method_1026(direction) > 0.25;
                    boolean closingDistance = horizontalMovement.method_1027() > 0.0025
                            && horizontalMovement.method_1027() < 64.0
                            && horizontalMovement.method_1029().method_1026(direction) > 0.15;
                    boolean instantCharge = hunter.field_6252 && distance <= 36.0;
                    if (facingVictim && (closingDistance || instantCharge)) {
                        // Each new match pushes the expiry to 60 ticks ahead, so a chase lasts
                        // until 60 ticks after the last sample that matched.
                        state.until.put(new Chase(hunter.method_5667(), victim.method_5667()), world.method_8510() + 60L);
                    }
                }
            }
            Set<UUID> listeners = new HashSet<>();
            state.until.entrySet().removeIf(entry -> {
                class_3222 hunter = huntersById.get(entry.getKey().hunter());
                class_3222 victim = victimsById.get(entry.getKey().victim());
                // A chase is dropped once its expiry is earlier than now, when either player has
                // left the hunter or victim maps, or when method_5858 between them exceeds 576.
                if (entry.getValue() < world.method_8510() || hunter == null || victim == null
                        || hunter.method_5858(victim) > 576.0) return true;
                listeners.add(hunter.method_5667());
                listeners.add(victim.method_5667());
                return false;
            });
            // Only players in a chase that is still running become listeners; both the hunter and
            // the victim are added.
            component.setChaseListeners(listeners);
        }
    }

    private record Chase(UUID hunter, UUID victim) {}
    private static final class ChaseState {
        private final Map<UUID, class_243> positions = new HashMap<>();
        private final Map<Chase, Long> until = new HashMap<>();
    }
}
