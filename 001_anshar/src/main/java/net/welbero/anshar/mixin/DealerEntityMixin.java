/*
 * On class_1297, makes method_30948 and method_5732 return false for any entity that
 * RoleCombatRules.dealer accepts, and cancels method_5697 when either side of that call is such an
 * entity.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class DealerEntityMixin {
	@Inject(method = {"method_30948", "method_5732"}, at = @At("HEAD"), cancellable = true)
	private void anshar$dealerNoTarget(CallbackInfoReturnable<Boolean> callback) {
		// One handler serves both methods, so both must return boolean. For entities that
		// RoleCombatRules.dealer rejects, the originals run unchanged.
		if (RoleCombatRules.dealer((class_1297) (Object) this)) {
			callback.setReturnValue(false);
		}
	}

	@Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
	private void anshar$dealerNoPush(class_1297 other, CallbackInfo callback) {
		// Testing both the receiver and the argument makes the skip symmetric: it applies
		// whichever side is the dealer.
		if (RoleCombatRules.dealer((class_1297) (Object) this) || RoleCombatRules.dealer(other)) {
			callback.cancel();
		}
	}
}
