/*
 * Guards two GameUtils entry points at their start: before startGame and before initializeGame,
 * SreSpecialGameModes.unavailableReason is asked whether the mode may run in the given world. A
 * null reason lets the original method run untouched. A non-null reason is sent to every player in
 * that world and the original call is cancelled. The initializeGame guard also resets the starting
 * state, since by then the game has already been marked as starting.
 */
package net.welbero.anshar.mixin;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.game.GameUtils;

import net.welbero.anshar.sre.SreSpecialGameModes;
import net.minecraft.class_2561;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = GameUtils.class, remap = false)
public abstract class SreSpecialModeStartMixin {
    @Inject(method = "startGame", at = @At("HEAD"), cancellable = true, remap = true)
    private static void anshar$validateMode(class_3218 mappedWorld, GameMode mode, int minutes,
            CallbackInfo callback) {
        // Checked against the mode passed to startGame, before any of startGame's own work runs.
        class_2561 reason = SreSpecialGameModes.unavailableReason(mappedWorld, mode);
        if (reason != null) {
            mappedWorld.method_18456().forEach(player -> player.method_7353(reason, false));
            // Cancelling at HEAD means no part of startGame runs once a reason exists.
            callback.cancel();
        }
    }

    @Inject(method = "initializeGame", at = @At("HEAD"), cancellable = true, remap = true)
    private static void anshar$validateLoadedMap(class_3218 mappedWorld, CallbackInfo callback) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(mappedWorld);
        // initializeGame receives only the world, so the mode is read from the world's game
        // component instead.
        class_2561 reason = SreSpecialGameModes.unavailableReason(mappedWorld, game.getGameMode());
        if (reason != null) {
            // Roll back the pre-start state: forced-ready players cleared, the starting flag
            // dropped and the status set to INACTIVE, then synced before players are told why.
            GameUtils.clearForcedReadyPlayers();
            GameUtils.isStartingGame = false;
            game.setGameStatus(SREGameWorldComponent.GameStatus.INACTIVE);
            game.sync();
            mappedWorld.method_18456().forEach(player -> player.method_7353(reason, false));
            callback.cancel();
        }
    }
}
