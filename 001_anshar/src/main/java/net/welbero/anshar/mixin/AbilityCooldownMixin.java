/*
 * Adds to a positive ability cooldown in AbilityPlayerComponent while JujutsuService reports the
 * player inside a hostile domain. The check runs after each serverTick, and at most one point is
 * added per call.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.JujutsuService;
import net.minecraft.class_1657;

import org.agmas.noellesroles.AbilityPlayerComponent;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbilityPlayerComponent.class)
public abstract class AbilityCooldownMixin {
    @Shadow
    @Final
    private class_1657 player;

    @Shadow
    public int cooldown;

    @Inject(method = "serverTick", at = @At("TAIL"))
    private void anshar$applyEnemyDomainPenalty(CallbackInfo ci) {
        // Only field_6012 values divisible by 3 add a point, so across values 0 to 29 that is 10
        // increments. The cooldown > 0 check keeps a zero cooldown from being raised.
        if (this.cooldown > 0 && player.field_6012 % 3 == 0 && JujutsuService.isInsideHostileDomain(player)) {
            this.cooldown++;
        }
    }
}
