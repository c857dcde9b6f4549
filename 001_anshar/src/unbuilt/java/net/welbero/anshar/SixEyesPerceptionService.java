/*
 * Shows players with the Gojo role particle cues, passing each Gojo player as the first argument
 * to method_14166. The cues are short-lived markers where skills were released or where players
 * moved abnormally fast, live cues on hidden, fast or awakened players, and Kira's planted bombs.
 * Other services call recordSkillRelease to add a marker, and tickServer ages and trims the
 * per-server queue on every call but draws only on every fourth server tick. Outside an active
 * game the queue is cleared, except during a test-mode fated showdown.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.KiraComponent;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class SixEyesPerceptionService {
    /**
     * Lifetimes count tickServer calls, since each call lowers every marker by one: a skill marker
     * lasts 120 calls and a movement marker lasts 60.
     */
    private static final int RELEASE_MARK_TICKS = 120;
    private static final int MOVEMENT_MARK_TICKS = 60;
    /**
     * Equals 1.35 * 1.35, compared against method_37268 of the velocity; the vertical speed is
     * checked on its own against 1.15.
     */
    private static final double ABNORMAL_SPEED_SQUARED = 1.8225000000000002;
    /**
     * Holds one marker queue per server; the WeakHashMap keys let a server's queue go once that
     * server object is no longer referenced elsewhere.
     */
    private static final Map<MinecraftServer, Deque<Marker>> MARKERS = new WeakHashMap<>();

    private SixEyesPerceptionService() {
    }

    public static void recordSkillRelease(class_3222 actor) {
        if (actor == null || actor.method_5682() == null) return;
        GameWorldComponent game = GameWorldComponent.KEY.get(actor.method_37908());
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(actor.method_37908());
        // Outside an active game, a release is recorded only for the Gojo or Sukuna of a test-mode
        // fated showdown.
        boolean testParticipant = state.isTestMode() && state.isFatedShowdownActive()
                && (actor.method_5667().equals(state.getGojo()) || actor.method_5667().equals(state.getSukuna()));
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE && !testParticipant) return;
        // Gojo's own releases are recorded as well; tickServer skips them when drawing for that
        // Gojo.
        MARKERS.computeIfAbsent(actor.method_5682(), ignored -> new ArrayDeque<>())
                .addLast(new Marker(actor.method_37908().method_27983(), actor.method_19538(),
                        actor.method_5667(), RELEASE_MARK_TICKS));
    }

    public static void tickServer(MinecraftServer server) {
        if (server == null) return;
        GameWorldComponent game = GameWorldComponent.KEY.get(server.method_30002());
        FatedShowdownWorldComponent state = FatedShowdownWorldComponent.KEY.get(server.method_30002());
        boolean testSession = state.isTestMode() && state.isFatedShowdownActive();
        Deque<Marker> markers = MARKERS.computeIfAbsent(server, ignored -> new ArrayDeque<>());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE && !testSession) {
            markers.clear();
            return;
        }
        // Abnormal movement is sampled only every 5th server tick, so a short burst between
        // samples leaves no marker.
        if (server.method_3780() % 5 == 0) {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (!GameFunctions.isPlayerAliveAndSurvival(player)) continue;
                class_243 velocity = player.method_18798();
                if (velocity.method_37268() > ABNORMAL_SPEED_SQUARED || Math.abs(velocity.field_1351) > 1.15) {
                    markers.addLast(new Marker(player.method_37908().method_27983(),
                            player.method_19538(), player.method_5667(), MOVEMENT_MARK_TICKS));
                }
            }
        }
        // Decrementing before removing means a marker added with 120 is dropped on its 120th call,
        // and the 256 cap then discards the oldest markers first.
        for (Marker marker : markers) marker.remainingTicks--;
        markers.removeIf(marker -> marker.remainingTicks <= 0);
        while (markers.size() > 256) markers.removeFirst();

        // Drawing runs every 4th tick, separately from the 5-tick movement sampling.
        if (server.method_3780() % 4 != 0) return;
        // In a test session with a Gojo set, only that UUID draws cues; otherwise every player
        // holding the Gojo role does.
        List<UUID> gojoUuids = (testSession && state.getGojo() != null)
                ? List.of(state.getGojo()) : game.getAllWithRole(WelberoRoles.Gojo);
        for (UUID gojoUuid : gojoUuids) {
            class_3222 gojo = server.method_3760().method_14602(gojoUuid);
            if (gojo == null || !GameFunctions.isPlayerAliveAndSurvival(gojo)) continue;
            for (Marker marker : markers) {
                // A Gojo never sees markers he made himself, and only markers in his current world
                // are drawn, placed 1.0 above the recorded position.
                if (marker.actor.equals(gojoUuid)) continue;
                class_3218 markerWorld = server.method_3847(marker.world);
                if (markerWorld != null && markerWorld == gojo.method_37908()) {
                    markerWorld.method_14166(gojo, class_2398.field_29644, true,
                            marker.position.field_1352, marker.position.field_1351 + 1.0, marker.position.field_1350,
                            2, 0.18, 0.35, 0.18, 0.01);
                }
            }
            for (class_3222 target : server.method_3760().method_14571()) {
                if (target == gojo || target.method_37908() != gojo.method_37908()
                        || !GameFunctions.isPlayerAliveAndSurvival(target)) continue;
                // A target is hidden if method_5767 is true or method_5756 returns true for this
                // Gojo.
                boolean hidden = target.method_5767() || target.method_5756(gojo);
                boolean abnormal = target.method_18798().method_37268() > ABNORMAL_SPEED_SQUARED
                        || Math.abs(target.method_18798().field_1351) > 1.15;
                // Only a Sukuna whose JujutsuPlayerComponent is awakened counts, and that case
                // uses a different particle and 5 particles instead of 2.
                boolean awakened = game.isRole(target, WelberoRoles.Sukuna)
                        && JujutsuPlayerComponent.KEY.get(target).isAwakened();
                if (hidden || abnormal || awakened) {
                    target.method_51469().method_14166(gojo,
                            awakened ? class_2398.field_22248 : class_2398.field_29644, true,
                            target.method_23317(), target.method_23323(0.55), target.method_23321(),
                            awakened ? 5 : 2, 0.25, 0.65, 0.25, 0.01);
                }
            }
            // Bombs are shown only while their Kira is online and in the Gojo's world, and the 0.5
            // offsets centre each particle on its block.
            for (UUID kiraUuid : game.getAllWithRole(WelberoRoles.Kira)) {
                class_3222 kira = server.method_3760().method_14602(kiraUuid);
                if (kira == null || kira.method_37908() != gojo.method_37908()) continue;
                for (class_2338 bomb : KiraComponent.KEY.get(kira).getPlantedBombs()) {
                    kira.method_51469().method_14166(gojo, class_2398.field_22246,
                            true, bomb.method_10263() + 0.5, bomb.method_10264() + 0.55, bomb.method_10260() + 0.5,
                            2, 0.08, 0.12, 0.08, 0.0);
                }
            }
        }
    }

    /**
     * remainingTicks is the only field that changes, counted down by tickServer until the marker
     * is removed.
     */
    private static final class Marker {
        private final class_5321<class_1937> world;
        private final class_243 position;
        private final UUID actor;
        private int remainingTicks;

        private Marker(class_5321<class_1937> world,
                       class_243 position, UUID actor, int remainingTicks) {
            this.world = world;
            this.position = position;
            this.actor = actor;
            this.remainingTicks = remainingTicks;
        }
    }
}
