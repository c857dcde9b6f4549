/*
 * On class_1657, forces method_5643 to return false and cancels method_7324 whenever the matching
 * RoleCombatRules or GamblerService check reports true. In every other case the original methods
 * run unchanged.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.GamblerService;
import net.welbero.anshar.RoleCombatRules;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class GamblerPlayerMixin {
	@Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
	private void anshar$protectRoleDamage(class_1282 source, float amount, CallbackInfoReturnable<Boolean> callback) {
		class_1657 self = (class_1657) (Object) this;
		// Both checks receive the same player and source, and GamblerService is consulted only
		// when RoleCombatRules does not block.
		if (RoleCombatRules.blockDamage(self, source) || GamblerService.shouldBlockDamage(self, source)) {
			callback.setReturnValue(false);
		}
	}

	@Inject(method = "method_7324", at = @At("HEAD"), cancellable = true)
	private void anshar$isolateGamblerAttack(class_1297 target, CallbackInfo ci) {
		class_1657 self = (class_1657) (Object) this;
		// Cancelling at the head skips the whole original method_7324 body for this target.
		if (RoleCombatRules.blockAttack(self, target) || GamblerService.shouldBlockAttack(self, target)) {
			ci.cancel();
		}
	}
}
