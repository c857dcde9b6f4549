/*
 * Cancels class_989.method_17162 at HEAD for other players that SpringtrapService marks as
 * springtrap, but only while SpringtrapModelRenderer.canRender() is true. SreSpringtrapModelMixin
 * replaces those players' model under the same canRender condition, though it uses
 * SpringtrapPresentationClient for the role test.
 */
package net.welbero.anshar.mixin.client;

import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.client.springtrap.SpringtrapModelRenderer;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_989;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_989.class)
public class SreSpringtrapHeldItemMixin {
	@Inject(method = "method_17162(Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;ILnet/minecraft/class_1309;FFFFFF)V", at = @At("HEAD"), cancellable = true, require = 0)
	private void anshar$hideSpringtrapHeldItems(class_4587 matrices, class_4597 vertexConsumers, int light,
			class_1309 entity, float limbAngle, float limbDistance, float tickDelta, float animationProgress,
			float headYaw, float headPitch, CallbackInfo ci) {
		// Only class_1657 entities are considered; any other class_1309 renders normally.
		if (!(entity instanceof class_1657 player)) {
			return;
		}
		class_310 client = class_310.method_1551();
		// Nothing is hidden before field_1724 exists, and the client's own player is never hidden
		// here.
		if (client.field_1724 == null || player == client.field_1724) {
			return;
		}
		// When canRender is false the original rendering runs, so the layer stays drawn whenever
		// the custom model cannot be used.
		if (SpringtrapService.isSpringtrap(player) && SpringtrapModelRenderer.canRender()) {
			ci.cancel();
		}
	}
}
