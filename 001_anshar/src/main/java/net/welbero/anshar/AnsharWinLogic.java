/*
 * Decides when a round ends in favour of an independent role, and hands the chosen winners to the
 * bridge. finishTeam and finishIndependent both go through finish, which sets a per-thread
 * Resolution while bridge.finishRound runs, so blocksNormalEnd and evaluate, if called back during
 * it, let that ending through and report the same win. While DustChainService is resolving a
 * world, independent wins are parked in DEFERRED instead. evaluate later returns the first parked
 * win that is still valid. evaluate checks sources in a fixed priority order, and the first
 * non-null result wins.
 */
package net.welbero.anshar;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.DemolitionComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class AnsharWinLogic {
    /**
     * Tags which independent role produced a win; the checks at the end of evaluate create
     * THUNDER_KING, WONDER_OF_U and SCP_049 wins themselves.
     */
    public enum Kind {
        PRIESTESS,
        SCHEMER,
        SCAVENGER,
        THE_ENTITY,
        THUNDER_KING,
        WONDER_OF_U,
        SUBARU,
        SUBARU_IF,
        ECHIDNA,
        SCP_049,
        SPRINGTRAP,
        SPRINGTRAP_FACTION,
        BUCKSHOT_GAMBLER
    }

    public record IndependentWin(Kind kind, class_3222 winner, BridgeWinStatus status) {
    }

    /**
     * Holds the world and win being finished on this thread; it is set only for the duration of
     * finish.
     */
    private static final ThreadLocal<Resolution> RESOLUTION = new ThreadLocal<>();
    /**
     * Weak keys let an unloaded world's entry drop out; each inner LinkedHashMap keeps wins in the
     * order they were first recorded, one per winner UUID.
     */
    private static final Map<class_1937, Map<UUID, DeferredWin>> DEFERRED = new WeakHashMap<>();

    private record Resolution(class_1937 world, IndependentWin independent) {
    }

    public static void clearDeferred(class_1937 world) {
        DEFERRED.remove(world);
    }

    public static void clearDeferred() {
        DEFERRED.clear();
    }

    private record DeferredWin(IndependentWin win, class_2960 role) {
    }

    public static void finishTeam(class_3218 world, BridgeWinStatus status) {
        if (blocksNormalEnd(world)) return;
        // The winners are the players that world.method_18766 selects with the bridge's isInnocent
        // test.
        finish(world, null, world.method_18766(player -> AnsharBridge.require().world(world).isInnocent(player)), status);
    }

    public static void finishIndependent(class_3218 world, IndependentWin win) {
        // During a dust chain the win is stored rather than applied; putIfAbsent keeps a player's
        // first win, and if the player has no role the win is dropped.
        if (DustChainService.isResolving(world)) {
            var role = AnsharBridge.require().world(world).getRole(win.winner());
            if (role != null) {
                DEFERRED.computeIfAbsent(world, ignored -> new LinkedHashMap<>())
                        .putIfAbsent(win.winner().method_5667(), new DeferredWin(win, role.id()));
            }
            return;
        }
        finish(world, win, List.of(win.winner()), win.status());
    }

    private static void finish(class_3218 world, IndependentWin win, List<class_3222> winners, BridgeWinStatus status) {
        // Does nothing unless the game is ACTIVE. The previous Resolution is saved so that nested
        // finishes restore it, and the thread-local is cleared when there was none.
        if (AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE) return;
        Resolution previous = RESOLUTION.get();
        RESOLUTION.set(new Resolution(world, win));
        try {
            // Inside this call, blocksNormalEnd returns false for this world and evaluate returns
            // win, which is null for team wins.
            AnsharBridge.require().finishRound(world, winners, status);
        } finally {
            if (previous == null) RESOLUTION.remove();
            else RESOLUTION.set(previous);
        }
    }

    private AnsharWinLogic() {
    }

    /** Blocks the normal round end while a dust chain resolves or a living Anshar independent role remains. */
    public static boolean blocksNormalEnd(class_1937 world) {
        // While this world is being finished, nothing blocks its end.
        if (RESOLUTION.get() != null && RESOLUTION.get().world() == world) return false;
        if (DustChainService.isResolving(world)) return true;
        var bridge = AnsharBridge.get();
        if (bridge == null || bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE) return false;
        var game = bridge.world(world);
        for (var player : world.method_18456()) {
            // Dead, non-survival or eliminated players cannot hold the round open.
            if (!bridge.isPlayerAliveAndSurvival(player) || bridge.isPlayerEliminated(player)) continue;
            var role = game.getRole(player);
            // For example, a living player with anshar role "priestess" blocks the end; the same
            // path under another namespace does not.
            if (role != null && role.id().method_12836().equals("anshar")
                    && Set.of("scp_049", "thunder_king", "wonder_of_u", "buckshot_gambler",
                    "subaru_greed", "subaru_gluttony", "echidna", "priestess", "schemer", "scavenger", "the_entity")
                    .contains(role.id().method_12832())) return true;
        }
        return false;
    }

    public static void appendDealerWinners(class_1937 world, List<class_3222> winners, BridgeWinStatus status) {
        // Arms dealers join only statuses that resolvedVictory accepts by name; each is added
        // once, and the list must be mutable.
        if (!RoleCombatRules.resolvedVictory(status.name())) return;
        BridgeWorld game = AnsharBridge.require().world(world);
        for (var player : world.method_18456()) {
            if (player instanceof class_3222 serverPlayer
                    && game.isRole(player, AnsharRolesBridge.ARMS_DEALER)
                    && !winners.contains(serverPlayer)) winners.add(serverPlayer);
        }
    }

    public static IndependentWin evaluate(class_1937 world) {
        Resolution resolution = RESOLUTION.get();
        // During finish, the win being applied is returned unchanged.
        if (resolution != null && resolution.world() == world) return resolution.independent();
        if (DustChainService.isResolving(world)) return null;
        if (world instanceof class_3218 serverWorld) {
            IndependentWin identityWin = IdentityService.evaluate(serverWorld);
            if (identityWin != null) return identityWin;
        }
        // Removing the entry means parked wins are examined only once. The first in insertion
        // order wins, provided that winner is still this world's entity for its UUID, is alive and
        // in survival, and still holds the role recorded when the win was parked.
        var deferred = DEFERRED.remove(world);
        if (deferred != null) {
            for (DeferredWin pending : deferred.values()) {
                class_3222 winner = pending.win().winner();
                GameBridge bridge = net.welbero.anshar.bridge.AnsharBridge.require();
                BridgeRole role = bridge.world(world).getRole(winner);
                if (winner.method_37908() == world
                        && world.method_18470(winner.method_5667()) == winner
                        && bridge.isPlayerAliveAndSurvival(winner)
                        && role != null
                        && role.id().equals(pending.role())) return pending.win();
            }
        }
        IndependentWin finalShot = GamblerService.evaluateFinalShot(world);
        if (finalShot != null) return finalShot;
        BridgeWorld game = AnsharBridge.require().world(world);
        SpringtrapWorldComponent springtrapState = SpringtrapWorldComponent.KEY.get(world);
        // The Springtrap timeout is judged once the round time has run out; RoundRulesService asks
        // every tick.
        if (springtrapState.isEscapeMode() && AnsharBridge.require().remainingRoundTicks(world) <= 0) {
            // The stored Springtrap UUID must resolve to a living server player before the timeout
            // win is tried.
            class_3222 springtrap = world.method_18470(springtrapState.getSpringtrapUuid()) instanceof class_3222 player ? player : null;
            if (springtrap != null && net.welbero.anshar.bridge.AnsharBridge.require().isPlayerAliveAndSurvival(springtrap)) {
                IndependentWin timeoutWin = SpringtrapService.evaluateTimeoutWin(world, springtrap);
                if (timeoutWin != null) return timeoutWin;
            }
        }
        // In each of the three loops, the first present, living holder whose component reports
        // canWin wins with LOOSE_END.
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.THUNDER_KING)) {
            if (world.method_18470(uuid) instanceof class_3222 demolition
                    && net.welbero.anshar.bridge.AnsharBridge.require().isPlayerAliveAndSurvival(demolition)
                    && DemolitionComponent.KEY.get(demolition).canWin()) {
                return new IndependentWin(Kind.THUNDER_KING, demolition, BridgeWinStatus.LOOSE_END);
            }
        }
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.WONDER_OF_U)) {
            if (world.method_18470(uuid) instanceof class_3222 wonder
                    && net.welbero.anshar.bridge.AnsharBridge.require().isPlayerAliveAndSurvival(wonder)
                    && WonderOfUComponent.KEY.get(wonder).canWin()) {
                return new IndependentWin(Kind.WONDER_OF_U, wonder, BridgeWinStatus.LOOSE_END);
            }
        }
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.SCP_049)) {
            if (world.method_18470(uuid) instanceof class_3222 doctor
                    && net.welbero.anshar.bridge.AnsharBridge.require().isPlayerAliveAndSurvival(doctor)
                    && Scp049Component.KEY.get(doctor).canWin()) {
                return new IndependentWin(Kind.SCP_049, doctor, BridgeWinStatus.LOOSE_END);
            }
        }
        // Null means no independent win this check.
        return null;
    }
}
