/*
 * Gives class_3222's own method_5643 the same guard as RegulusLivingEntityMixin: while
 * RegulusService.isProtected holds for this player, the call returns false at its start and its
 * body never runs.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.RegulusService;
import net.minecraft.class_1282;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3222.class)
public class RegulusServerPlayerMixin {
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void anshar$blockLionsHeartServerDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_3222 player = (class_3222) (Object) this;
        if (RegulusService.isProtected(player)) cir.setReturnValue(false);
    }
}
