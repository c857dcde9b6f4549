/*
 * Decides whether a single player has won alone and ends rounds through the bridge. evaluate
 * checks independent-win sources in a fixed order and returns the first hit, or null. finishTeam
 * and finishIndependent both go through finish, which acts only while the game is ACTIVE. For the
 * length of finishRound it stores the world and the independent result in a thread-local. A call
 * to evaluate for that world on the same thread during settlement then returns the result being
 * settled rather than evaluating again.
 */
package net.welbero.anshar;

import java.util.List;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.DemolitionComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.component.WonderOfUComponent;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * 独立胜利判定与回合结算入口。
 */
public final class AnsharWinLogic {

    /**
     * evaluate builds THUNDER_KING, WONDER_OF_U and SCP_049 results itself; any other kind can
     * only come from the service calls it makes.
     */
    public enum Kind {
        THUNDER_KING,
        WONDER_OF_U,
        SUBARU,
        SCP_049,
        SPRINGTRAP,
        SPRINGTRAP_FACTION,
        BUCKSHOT_GAMBLER
    }

    /**
     * winner is the one player credited; status is what finish passes to finishRound.
     */
    public record IndependentWin(Kind kind, class_3222 winner, BridgeWinStatus status) {
    }

    /**
     * 按固定顺序评估独立胜；结算进行中时直接返回正在结算的结果；返回 null 表示本局无独立胜条件满足。
     */
    public static IndependentWin evaluate(class_1937 world) {
        Resolution resolution = RESOLUTION.get();
        // Worlds are matched with ==, so only the world being settled short-circuits; evaluating
        // another world during settlement runs normally.
        if (resolution != null && resolution.world() == world) {
            return resolution.independent();
        }

        // Priority is the gambler's final shot, then Springtrap's timeout, then the role loops
        // below.
        IndependentWin finalShot = GamblerService.evaluateFinalShot(world);
        if (finalShot != null) {
            return finalShot;
        }

        BridgeWorld game = AnsharBridge.require().world(world);
        SpringtrapWorldComponent springtrapState = SpringtrapWorldComponent.KEY.get(world);

        if (springtrapState.isEscapeMode()) {
            // The UUID must resolve to a server player who is alive in survival; otherwise
            // Springtrap's timeout is not checked at all.
            class_3222 st = world.method_18470(springtrapState.getSpringtrapUuid()) instanceof class_3222 sp
                            ? sp
                            : null;
            if (st != null && AnsharBridge.require().isPlayerAliveAndSurvival(st)) {
                IndependentWin springtrapWin = SpringtrapService.evaluateTimeoutWin(world, st);
                if (springtrapWin != null)
                    return springtrapWin;
            }
        }

        // Within each role the first qualifying player in getAllWithRole's order wins, and all
        // three loops report LOOSE_END.
        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.THUNDER_KING)) {
            if (world.method_18470(uuid) instanceof class_3222 demo
                    && AnsharBridge.require().isPlayerAliveAndSurvival(demo)) {
                DemolitionComponent demolition = DemolitionComponent.KEY.get(demo);
                if (demolition.canWin()) {
                    return new IndependentWin(Kind.THUNDER_KING, demo, BridgeWinStatus.LOOSE_END);
                }
            }
        }

        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.WONDER_OF_U)) {
            if (world.method_18470(uuid) instanceof class_3222 woU
                    && AnsharBridge.require().isPlayerAliveAndSurvival(woU)) {
                WonderOfUComponent woUComponent = WonderOfUComponent.KEY.get(woU);
                if (woUComponent.canWin()) {
                    return new IndependentWin(Kind.WONDER_OF_U, woU, BridgeWinStatus.LOOSE_END);
                }
            }
        }

        for (UUID uuid : game.getAllWithRole(AnsharRolesBridge.SCP_049)) {
            if (world.method_18470(uuid) instanceof class_3222 scp049
                    && AnsharBridge.require().isPlayerAliveAndSurvival(scp049)) {
                Scp049Component scp049Component = Scp049Component.KEY.get(scp049);
                if (scp049Component.canWin()) {
                    return new IndependentWin(Kind.SCP_049, scp049, BridgeWinStatus.LOOSE_END);
                }
            }
        }
        return null;
    }

    // 结算期间记录正在结算的世界与独立胜者，供 evaluate 重入时直接返回
    private static final ThreadLocal<Resolution> RESOLUTION = new ThreadLocal<>();

    private record Resolution(class_1937 world, IndependentWin independent) {
    }

    public static void finishTeam(class_3218 world, BridgeWinStatus status) {
        // The winners are every player in the world for whom isInnocent holds, with no independent
        // result recorded.
        finish(world, null, world.method_18766(player -> AnsharBridge.require().world(world).isInnocent(player)), status);
    }

    public static void finishIndependent(class_3218 world, IndependentWin win) {
        finish(world, win, List.of(win.winner()), win.status());
    }

    private static void finish(class_3218 world, IndependentWin independent, List<class_3222> winners,
            BridgeWinStatus status) {
        // Does nothing unless the game is ACTIVE.
        if (AnsharBridge.require().world(world).gameStatus() != BridgeGameStatus.ACTIVE)
            return;
        // The earlier value is saved and restored in finally, so nested finishes unwind in order
        // and an exception from finishRound still clears or restores the thread-local.
        Resolution previous = RESOLUTION.get();
        RESOLUTION.set(new Resolution(world, independent));
        try {
            AnsharBridge.require().finishRound(world, winners, status);
        } finally {
            if (previous == null)
                RESOLUTION.remove();
            else
                RESOLUTION.set(previous);
        }
    }

    private AnsharWinLogic() {
    }
}
