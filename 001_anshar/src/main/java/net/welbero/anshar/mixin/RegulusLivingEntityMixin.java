/*
 * Adds three cancelling HEAD hooks to class_1309 that act only on class_1657 instances.
 * method_5643 returns false while RegulusService.isProtected holds, and method_6005 and
 * method_5697 are skipped while the player is movement-locked.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.RegulusService;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class RegulusLivingEntityMixin {
    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void anshar$blockLionsHeartDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 living = (class_1309) (Object) this;
        if (living instanceof class_1657 player && RegulusService.isProtected(player)) {
            // With cancellable set, setting a return value ends the call here, so the caller sees
            // false and the body never runs.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "method_6005", at = @At("HEAD"), cancellable = true)
    private void anshar$blockTimeLockedKnockback(double strength, double x, double z, CallbackInfo ci) {
        class_1309 living = (class_1309) (Object) this;
        // Strength, x and z are all ignored while locked.
        if (living instanceof class_1657 player && RegulusService.isMovementLocked(player)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
    private void anshar$blockTimeLockedPush(class_1297 entity, CallbackInfo ci) {
        class_1309 living = (class_1309) (Object) this;
        // Only this player's lock state matters; the pushing entity is not checked.
        if (living instanceof class_1657 player && RegulusService.isMovementLocked(player)) {
            ci.cancel();
        }
    }
}
