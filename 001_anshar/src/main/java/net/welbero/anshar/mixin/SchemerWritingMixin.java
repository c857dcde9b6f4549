/*
 * At the head of class_1309.method_6005, calls IdentityService.interruptWriting for class_3222
 * instances when the strength is positive. The original method runs afterwards in every case.
 */
package net.welbero.anshar.mixin;

import net.welbero.anshar.IdentityService;
import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1309.class)
public abstract class SchemerWritingMixin {
	@Inject(method = "method_6005", at = @At("HEAD"))
	private void anshar$interruptOnKnockback(double strength, double directionX, double directionZ, CallbackInfo callback) {
		// A strength of 0.0 or less, for example -1.0, leaves the player's writing untouched.
		if ((Object) this instanceof class_3222 player && strength > 0.0) {
			IdentityService.interruptWriting(player);
		}
	}
}
