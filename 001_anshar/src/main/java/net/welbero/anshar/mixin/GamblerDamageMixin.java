/*
 * Hooks both ends of class_1309.method_5643. At the head, it forces a false return when
 * RoleCombatRules.blockDamage or GamblerService.shouldBlockDamage reports true. At the return, for
 * a class_3222 whose call returned true and whose source's method_5529 is a class_1657, it calls
 * SubaruIfService.hurt.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.GamblerService;
import net.welbero.anshar.RoleCombatRules;
import net.welbero.anshar.SubaruIfService;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class GamblerDamageMixin {
	@Inject(method = "method_5643", at = @At("RETURN"))
	private void anshar$interruptIfChannel(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
		// A blocked call returns false from the head injection, so SubaruIfService.hurt is not
		// reached for damage that was blocked or that the original rejected.
		if (!cir.getReturnValueZ()) return;
		if (!((Object) this instanceof class_3222 player)) return;
		class_1297 attacker = source.method_5529();
		if (attacker instanceof class_1657) {
			SubaruIfService.hurt(player);
		}
	}

	@Inject(method = "method_5643", at = @At("HEAD"), cancellable = true)
	private void anshar$protectGamblerParticipants(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
		class_1297 self = (class_1297) (Object) this;
		// RoleCombatRules is checked first, and || skips GamblerService whenever it already
		// blocks.
		if (RoleCombatRules.blockDamage(self, source) || GamblerService.shouldBlockDamage(self, source)) {
			cir.setReturnValue(false);
		}
	}
}
