/*
 * Calls WonderOfUService.applyCursePoison after method_6040 finishes on any class_1309 that is a
 * class_1657. Non-player entities are skipped.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.WonderOfUService;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public class LivingEntityConsumeMixin {
    /**
     * A TAIL injection runs only before the method's final return, so early returns in the base
     * method skip it.
     */
    @Inject(method = "method_6040", at = @At("TAIL"))
    private void anshar$applyWonderCursePoison(CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (!(self instanceof class_1657 player)) return;
        WonderOfUService.applyCursePoison(player);
    }
}
