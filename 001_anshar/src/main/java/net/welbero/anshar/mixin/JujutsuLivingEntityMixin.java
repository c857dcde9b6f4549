/*
 * Four HEAD hooks on class_1309 let JujutsuService veto calls. The first keys on the attacker in
 * the damage source; the others key on the entity itself when it is a class_1657.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.JujutsuService;
import net.minecraft.class_1282;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_4081;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class JujutsuLivingEntityMixin {
    /**
     * The check is on the attacker, not on this entity, so suppression applies whatever is being
     * hit.
     */
    @Inject(method = "method_6074", at = @At("HEAD"), cancellable = true)
    private void anshar$enforceZeroDamageSkills(class_1282 source, float amount, CallbackInfo ci) {
        class_1297 attacker = source.method_5529();
        if (attacker instanceof class_1657 player && JujutsuService.shouldSuppressMeleeDamage(player)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_6049", at = @At("HEAD"), cancellable = true)
    private void anshar$rejectControlEffects(class_1293 effect, CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        // Only effects whose type reports class_4081.field_18272 from method_18792 are checked.
        // Other effects, and any non-player entity, go to the base method.
        if (!(self instanceof class_1657 player) || effect.method_5579().comp_349().method_18792() != class_4081.field_18272) {
            return;
        }
        // blocksControl rejects every effect of that category. Without it, Sukuna still rejects
        // the three listed effect types, and any other effect is allowed.
        if (JujutsuService.blocksControl(player)) {
            cir.setReturnValue(false);
        } else if (JujutsuService.isSukuna(player) && (effect.method_5579().equals(class_1294.field_5909)
                || effect.method_5579().equals(class_1294.field_38092)
                || effect.method_5579().equals(class_1294.field_5916))) {
            cir.setReturnValue(false);
        }
    }

    /**
     * method_6005 is cancelled under the same blocksControl condition as effect rejection.
     */
    @Inject(method = "method_6005", at = @At("HEAD"), cancellable = true)
    private void anshar$blockJujutsuKnockback(double strength, double x, double z, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (self instanceof class_1657 player && JujutsuService.blocksControl(player)) {
            ci.cancel();
        }
    }

    /**
     * method_5697 is likewise cancelled while blocksControl holds.
     */
    @Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
    private void anshar$blockJujutsuPush(class_1297 entity, CallbackInfo ci) {
        class_1309 self = (class_1309) (Object) this;
        if (self instanceof class_1657 player && JujutsuService.blocksControl(player)) {
            ci.cancel();
        }
    }
}
