/*
 * Makes method_23734 on MamaEntity return false while the caretaker service reports an active mom
 * event in the entity's world.
 */
package net.welbero.anshar.mixin.waygetter;

import com.flooferland.waygetter.entities.MamaEntity;

import net.welbero.anshar.TattletailCaretakerService;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MamaEntity.class)
public abstract class MamaPeacefulMixin {

    @Inject(method = "method_23734", at = @At("HEAD"), cancellable = true)
    private void anshar$allowMomDuringEvent(CallbackInfoReturnable<Boolean> cir) {
        MamaEntity self = (MamaEntity)(Object)this;
        // A null world skips the service call and falls through to the original method. Outside an
        // event, the original result is also kept.
        if (self.method_37908() != null && TattletailCaretakerService.isMomEventActiveIn(self.method_37908())) {
            cir.setReturnValue(false);
        }
    }
}
