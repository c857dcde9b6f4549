/*
 * Does on class_1309 what DealerEntityMixin does on class_1297. method_5863 and method_5810 return
 * false for entities that RoleCombatRules.dealer accepts, and method_5697 is cancelled when either
 * side is such an entity.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_1297;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class DealerLivingMixin {
	@Inject(method = {"method_5863", "method_5810"}, at = @At("HEAD"), cancellable = true)
	private void anshar$dealerNoTarget(CallbackInfoReturnable<Boolean> callback) {
		// Both injected methods share this handler and must return boolean. For entities that
		// RoleCombatRules.dealer rejects, the original value is computed as usual.
		if (RoleCombatRules.dealer((class_1297) (Object) this)) {
			callback.setReturnValue(false);
		}
	}

	@Inject(method = "method_5697", at = @At("HEAD"), cancellable = true)
	private void anshar$dealerNoPush(class_1297 other, CallbackInfo callback) {
		// Either side being accepted cancels the call, so a dealer is neither the source nor the
		// target of method_5697.
		if (RoleCombatRules.dealer((class_1297) (Object) this) || RoleCombatRules.dealer(other)) {
			callback.cancel();
		}
	}
}
