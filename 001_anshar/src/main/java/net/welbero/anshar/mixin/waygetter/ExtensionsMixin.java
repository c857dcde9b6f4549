/*
 * Makes the waygetter isProvokingMama check return true for players that
 * TattletailCaretakerService marks as provoking.
 */
package net.welbero.anshar.mixin.waygetter;

import com.flooferland.waygetter.utils.Extensions;

import net.welbero.anshar.TattletailCaretakerService;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Extensions.class)
public abstract class ExtensionsMixin {

    /**
     * When the service says yes, setting the return value at HEAD cancels the original body.
     * Otherwise the original check runs unchanged. remap = false keeps the plain name, as the
     * target is not a mapped class.
     */
    @Inject(method = "isProvokingMama", at = @At("HEAD"), cancellable = true, remap = false)
    private void anshar$momEventProvokesAll(class_1657 player, CallbackInfoReturnable<Boolean> cir) {
        if (TattletailCaretakerService.shouldTreatAsProvoking(player)) {
            cir.setReturnValue(true);
        }
    }
}
