/*
 * Cancels method_5784 for class_1657 instances while JujutsuService.isMovementLocked reports them
 * as locked. Other entities are never affected.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.JujutsuService;
import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public class JujutsuEntityMixin {
    @Inject(method = "method_5784", at = @At("HEAD"), cancellable = true)
    private void anshar$stopJujutsuControlMovement(class_1313 type, class_243 movement, CallbackInfo ci) {
        class_1297 self = (class_1297) (Object) this;
        // The lock is checked on every call, so lifting it in JujutsuService restores method_5784
        // at once.
        if (self instanceof class_1657 player && JujutsuService.isMovementLocked(player)) {
            ci.cancel();
        }
    }
}
