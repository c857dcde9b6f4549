/*
 * Before class_1657.method_6074 applies a positive amount, Scp049Investigation.absorbHit is asked
 * whether to absorb the hit, and method_6074 is cancelled when it returns true.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.Scp049Investigation;
import net.minecraft.class_1282;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1657.class)
public class Scp049ShieldMixin {
	@Inject(method = "method_6074", at = @At("HEAD"), cancellable = true)
	private void anshar$absorbDamage(class_1282 source, float amount, CallbackInfo callback) {
		class_1657 player = (class_1657) (Object) this;
		// Zero or negative amounts, and sources for which method_5679 reports true, skip absorbHit
		// entirely.
		if (amount <= 0.0F || player.method_5679(source)) {
			return;
		}
		// The attacker is null when the source's method_5529 isn't a class_1657, and absorbHit
		// receives that null.
		class_1657 attacker = source.method_5529() instanceof class_1657 p ? p : null;
		if (Scp049Investigation.absorbHit(player, attacker)) {
			callback.cancel();
		}
	}
}
