/*
 * Changes how the murder game mode decides whether a round ends. allowGameEnd is wrapped so
 * RoleCombatRules has a win query open for this world while the original runs. Its result is then
 * set to NONE when AnsharWinLogic blocks a normal end. Inside tickServerGameLoop, dealers are
 * reported as eliminated and as not alive-and-survival, so both checks leave them out.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.game.modes.SREMurderGameMode;

import net.welbero.anshar.AnsharWinLogic;
import net.welbero.anshar.DustChainService;
import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SREMurderGameMode.class)
public class SreNeutralLockMixin {

    @WrapMethod(method = "allowGameEnd")
    private GameUtils.WinStatus anshar$excludeDealerFromVictory(
            class_3218 serverWorld, GameUtils.WinStatus status, boolean finishWhenNoPlayer,
            SREGameWorldComponent game, Operation<GameUtils.WinStatus> original
    ) {
        // beginWinQuery hands back the prior value, and the finally block restores it even if the
        // original throws, so nested queries unwind in order.
        class_1937 previous = RoleCombatRules.beginWinQuery(serverWorld);
        try {
            return original.call(serverWorld, status, finishWhenNoPlayer, game);
        } finally {
            RoleCombatRules.endWinQuery(previous);
        }
    }

    @WrapOperation(
            method = "tickServerGameLoop",
            at = @At(value = "INVOKE", target = "Lio/wifi/starrailexpress/game/GameUtils;isPlayerEliminated(Lnet/minecraft/class_1657;)Z")
    )
    private boolean anshar$dealerNotRequiredToDie(class_1657 player, Operation<Boolean> original) {
        // Short-circuit: for a dealer, the original isPlayerEliminated is never called.
        return RoleCombatRules.dealer(player) || original.call(player);
    }

    @WrapOperation(
            method = "tickServerGameLoop",
            at = @At(value = "INVOKE", target = "Lio/wifi/starrailexpress/game/GameUtils;isPlayerAliveAndSurvival(Lnet/minecraft/class_1657;)Z")
    )
    private boolean anshar$dealerNotOpponent(class_1657 player, Operation<Boolean> original) {
        // For a dealer this returns false without calling the original check.
        return !RoleCombatRules.dealer(player) && original.call(player);
    }

    @Inject(
            method = "allowGameEnd",
            at = @At("RETURN"),
            cancellable = true
    )
    private void anshar$neutralLock(
            class_3218 serverWorld, GameUtils.WinStatus status, boolean finishWhenNoPlayer,
            SREGameWorldComponent game, CallbackInfoReturnable<GameUtils.WinStatus> callback
    ) {
        GameUtils.WinStatus result = callback.getReturnValue();
        // NOT_MODIFY means the original left the decision open, so the incoming status is judged
        // instead.
        if (result == GameUtils.WinStatus.NOT_MODIFY) result = status;
        // Only the four ending statuses can be vetoed, or any status while DustChainService is
        // resolving this world; blocksNormalEnd is evaluated only in those cases. For example,
        // KILLERS with blocksNormalEnd true returns NONE.
        if ((result == GameUtils.WinStatus.KILLERS
                || result == GameUtils.WinStatus.PASSENGERS
                || result == GameUtils.WinStatus.TIME
                || result == GameUtils.WinStatus.LOOSE_END
                || DustChainService.isResolving(serverWorld))
                && AnsharWinLogic.blocksNormalEnd(serverWorld)) {
            callback.setReturnValue(GameUtils.WinStatus.NONE);
        }
    }
}
