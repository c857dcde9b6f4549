/*
 * Keeps a per-server queue of short-lived position markers and shows them, with extra live cues,
 * as particles addressed to Gojo players. recordSkillRelease adds markers when skills are used,
 * and tickServer adds markers for fast movement, ages and trims the queue every tick, and draws
 * every fourth tick. Both methods accept work in an active round, or in showdown test mode while
 * the fated showdown is active. Outside those cases tickServer empties the queue.
 */
package net.welbero.anshar;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWorld;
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

/**
 * Shows Gojo private particles at recent skill releases and abnormal movement, on hidden,
 * fast-moving or awakened players, and on planted bombs.
 */
public final class SixEyesPerceptionService {
    /**
     * Markers live 6 * 20 = 120 calls of tickServer, and movement markers 60, because each call
     * subtracts one.
     */
    private static final int RELEASE_MARK_TICKS = 6 * 20;
    private static final int MOVEMENT_MARK_TICKS = 3 * 20;
    /**
     * Squared so it can be compared with a squared velocity length: 1.35 * 1.35 = 1.8225.
     */
    private static final double ABNORMAL_SPEED_SQUARED = 1.35D * 1.35D;
    /**
     * One queue per server, held weakly so a stopped server's queue can be collected. Both methods
     * create the queue on first use.
     */
    private static final Map<MinecraftServer, Deque<Marker>> MARKERS = new WeakHashMap<>();

    private SixEyesPerceptionService() {
    }

    public static void recordSkillRelease(class_3222 actor) {
        if (actor == null || actor.method_5682() == null) return;
        BridgeWorld game = AnsharBridge.require().world(actor.method_37908());
        FatedShowdownWorldComponent showdown = FatedShowdownWorldComponent.KEY.get(actor.method_37908());
        // In test mode only the showdown's Gojo and Sukuna record releases; anyone else needs an
        // active round.
        boolean test = showdown.isTestMode() && showdown.isFatedShowdownActive()
                && (actor.method_5667().equals(showdown.getGojo())
                    || actor.method_5667().equals(showdown.getSukuna()));
        if (game.gameStatus() != BridgeGameStatus.ACTIVE && !test) return;
        AbilityVisuals.privateRelease(actor);
        MARKERS.computeIfAbsent(actor.method_5682(), ignored -> new ArrayDeque<>())
                .addLast(new Marker(actor.method_37908().method_27983(), actor.method_19538(),
                        actor.method_5667(), RELEASE_MARK_TICKS));
    }

    public static void tickServer(MinecraftServer server) {
        if (server == null) return;
        BridgeWorld game = AnsharBridge.require().world(server.method_30002());
        FatedShowdownWorldComponent showdown = FatedShowdownWorldComponent.KEY.get(server.method_30002());
        boolean test = showdown.isTestMode() && showdown.isFatedShowdownActive();
        Deque<Marker> markers = MARKERS.computeIfAbsent(server, ignored -> new ArrayDeque<>());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE && !test) {
            markers.clear();
            return;
        }
        // Velocity is sampled every fifth tick, so a steadily fast player adds one 60-tick marker
        // per sample, about twelve live markers at once.
        if (server.method_3780() % 5 == 0) {
            for (class_3222 player : server.method_3760().method_14571()) {
                if (!AnsharBridge.require().isPlayerAliveAndSurvival(player)) continue;
                class_243 velocity = player.method_18798();
                if (velocity.method_37268() > ABNORMAL_SPEED_SQUARED
                        || Math.abs(velocity.field_1351) > 1.15D) {
                    markers.addLast(new Marker(player.method_37908().method_27983(),
                            player.method_19538(), player.method_5667(), MOVEMENT_MARK_TICKS));
                }
            }
        }
        for (Marker marker : markers) {
            marker.remainingTicks--;
        }
        // Expired markers go first. The queue is then capped at 256 by dropping from the front,
        // which holds the oldest, since all additions go to the back.
        markers.removeIf(marker -> marker.remainingTicks <= 0);
        while (markers.size() > 256) markers.removeFirst();
        if (server.method_3780() % 4 != 0) return;

        // In test mode with a showdown Gojo set, only that player is served; otherwise every
        // player holding the Gojo role is.
        List<UUID> gojoIds = test && showdown.getGojo() != null
                ? List.of(showdown.getGojo()) : game.getAllWithRole(AnsharRolesBridge.GOJO);
        for (UUID gojoId : gojoIds) {
            class_3222 gojo = server.method_3760().method_14602(gojoId);
            if (gojo == null || !AnsharBridge.require().isPlayerAliveAndSurvival(gojo)) continue;
            for (Marker marker : markers) {
                // A Gojo never sees markers made by himself, and markers from other worlds are
                // skipped.
                if (marker.actor.equals(gojoId)) continue;
                class_3218 world = server.method_3847(marker.world);
                if (world == null || world != gojo.method_37908()) continue;
                world.method_14166(gojo, class_2398.field_29644, true,
                        marker.position.field_1352, marker.position.field_1351 + 1.0D,
                        marker.position.field_1350, 2, 0.18D, 0.35D, 0.18D, 0.01D);
            }
            for (class_3222 player : server.method_3760().method_14571()) {
                if (player == gojo || player.method_37908() != gojo.method_37908()
                        || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) continue;
                boolean invisible = player.method_5767() || player.method_5756(gojo);
                boolean abnormal = player.method_18798().method_37268() > ABNORMAL_SPEED_SQUARED
                        || Math.abs(player.method_18798().field_1351) > 1.15D;
                boolean sukuna = game.isRole(player, AnsharRolesBridge.SUKUNA)
                        && JujutsuPlayerComponent.KEY.get(player).isAwakened();
                // Live cues need at least one reason: invisible, or invisible to this Gojo, moving
                // abnormally, or an awakened Sukuna, who gets a different particle and 5 particles
                // instead of 2.
                if (!invisible && !abnormal && !sukuna) continue;
                player.method_51469().method_14166(gojo,
                        sukuna ? class_2398.field_22248 : class_2398.field_29644, true,
                        player.method_23317(), player.method_23323(0.55D),
                        player.method_23321(), sukuna ? 5 : 2, 0.25D, 0.65D, 0.25D, 0.01D);
            }
            for (UUID kiraId : game.getAllWithRole(AnsharRolesBridge.KIRA)) {
                class_3222 kira = server.method_3760().method_14602(kiraId);
                if (kira == null || kira.method_37908() != gojo.method_37908()) continue;
                for (class_2338 bomb : KiraComponent.KEY.get(kira).getPlantedBombs()) {
                    // Bombs are drawn at the block's centre, plus 0.5 on the two horizontal axes
                    // and 0.55 vertically, and only for Kira players in Gojo's world.
                    kira.method_51469().method_14166(gojo, class_2398.field_22246, true,
                            bomb.method_10263() + 0.5D, bomb.method_10264() + 0.55D,
                            bomb.method_10260() + 0.5D, 2, 0.08D, 0.12D, 0.08D, 0.0D);
                }
            }
        }
    }

    private static final class Marker {
        private final class_5321<class_1937> world;
        private final class_243 position;
        private final UUID actor;
        private int remainingTicks;

        private Marker(class_5321<class_1937> world, class_243 position,
                       UUID actor, int remainingTicks) {
            this.world = world;
            this.position = position;
            this.actor = actor;
            this.remainingTicks = remainingTicks;
        }
    }
}
