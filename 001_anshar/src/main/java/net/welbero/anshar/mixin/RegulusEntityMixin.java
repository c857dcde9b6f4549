/*
 * Cancels class_1297's method_5784 at its start when the entity is a class_1657 that
 * RegulusService reports as movement-locked, so the given movement is dropped; other entities and
 * unlocked players run it unchanged.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.RegulusService;
import net.minecraft.class_1297;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_243;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1297.class)
public class RegulusEntityMixin {
    @Inject(method = "method_5784", at = @At("HEAD"), cancellable = true)
    private void anshar$stopTimeLockedMovement(class_1313 movementType, class_243 movement, CallbackInfo ci) {
        class_1297 entity = (class_1297) (Object) this;
        if (entity instanceof class_1657 player && RegulusService.isMovementLocked(player)) {
            ci.cancel();
        }
    }
}
