/*
 * Intercepts method_5643 on class_1309 when a MamaEntity deals damage that would finish off a
 * class_3222 player, and hands the kill to TattletailCaretakerService. Other entities, other
 * attackers, lesser damage, or an unavailable role all fall through to normal handling.
 */
package net.welbero.anshar.mixin.waygetter;

import com.flooferland.waygetter.entities.MamaEntity;

import net.welbero.anshar.TattletailCaretakerService;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class MomDamageMixin {

    @Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
    private void anshar$routeMomLethalDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309)(Object)this;
        if (!(self instanceof class_3222 victim) || !TattletailCaretakerService.isRoleAvailable()) {
            return;
        }
        // method_5529 can be null, and the instanceof test then fails, so such sources pass
        // through.
        class_1297 attacker = source.method_5529();
        if (!(attacker instanceof MamaEntity)) {
            return;
        }
        // This sums method_6032 and method_6067. With 6 and 4 the total is 10, so 9.5 damage
        // proceeds normally, while 10 or more is intercepted.
        float effectiveHealth = victim.method_6032() + victim.method_6067();
        if (amount < effectiveHealth) {
            return;
        }
        // Returning false cancels the original body, so none of this damage is applied. onMomKill
        // then handles the outcome instead.
        cir.setReturnValue(false);
        TattletailCaretakerService.onMomKill(victim);
    }
}
