/*
 * Hands players that SpringtrapPresentationClient marks as springtrap to
 * SpringtrapModelRenderer.INSTANCE at the start of class_1007.method_4215. The original rendering
 * is cancelled only when canRender() holds and render returns true. In every other case the normal
 * model is drawn.
 */
package net.welbero.anshar.mixin.client;

import net.welbero.anshar.client.springtrap.SpringtrapModelRenderer;
import net.welbero.anshar.client.springtrap.SpringtrapPresentationClient;
import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class SreSpringtrapModelMixin {
	@Inject(method = "method_4215", at = @At("HEAD"), cancellable = true, require = 0)
	private void anshar$replaceSpringtrapModel(class_742 player, float yaw, float tickDelta,
			class_4587 stack, class_4597 provider, int light, CallbackInfo ci) {
		if (!SpringtrapPresentationClient.isSpringtrap(player)) {
			return;
		}
		// canRender gates the attempt, which is the same condition SreSpringtrapHeldItemMixin uses
		// to hide held items.
		if (!SpringtrapModelRenderer.canRender()) {
			return;
		}
		// A false return from render leaves ci uncancelled, so the normal model is drawn instead
		// and nothing is skipped.
		if (SpringtrapModelRenderer.INSTANCE.render(stack, provider, light, player, yaw, tickDelta)) {
			ci.cancel();
		}
	}
}
