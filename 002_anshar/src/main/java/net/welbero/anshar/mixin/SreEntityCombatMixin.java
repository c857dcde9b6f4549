/*
 * Adjusts killPlayer in the game mode. A kill can be cancelled at HEAD before any of it runs, and
 * the kill-reward time bonus is withheld when the killer is transformed.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.cca.SREGameTimeComponent;

import net.welbero.anshar.IdentityService;
import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_1657;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameMode.class)
public abstract class SreEntityCombatMixin {
    @Inject(method = "killPlayer", at = @At("HEAD"), cancellable = true)
    private void anshar$protectDealerAndAwakenEntity(
            class_1657 victim, boolean body, class_1657 killer, class_2960 reason,
            boolean force, CallbackInfo callback
    ) {
        // && binds tighter than ||, so the kill is cancelled when blockDeath is true, or when the
        // note is unauthorized and the early transformation fires. triggerEarlyTransformation is
        // called only when blockDeath is false and authorizedNote is false.
        if (RoleCombatRules.blockDeath(victim, killer, reason)
                || !IdentityService.authorizedNote(victim, killer)
                && IdentityService.triggerEarlyTransformation(victim, killer, reason)) {
            callback.cancel();
        }
    }

    @WrapOperation(
            method = "killPlayer",
            at = @At(value = "INVOKE", target = "Lio/wifi/starrailexpress/api/GameMode;addKillRewardTime(Lio/wifi/starrailexpress/cca/SREGameTimeComponent;)V")
    )
    private void anshar$noEntityTimeReward(
            GameMode mode, SREGameTimeComponent timer, Operation<Void> original,
            @Local(argsOnly = true, ordinal = 1) class_1657 killer
    ) {
        // Skipping original.call leaves the timer untouched, while the rest of killPlayer still
        // runs.
        if (!IdentityService.transformed(killer)) original.call(mode, timer);
    }
}
