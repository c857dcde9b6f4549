/*
 * Swaps the normal player model for the springtrap model when the player is presented as a
 * springtrap and the model renderer is ready. In every other case normal rendering is left alone.
 */
package net.welbero.anshar.client.mixin;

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
public abstract class SpringtrapModelMixin {

    @Inject(method = "method_4215", at = @At("HEAD"), cancellable = true, require = 0)
    private void anshar$replaceSpringtrapModel(class_742 player, float yaw, float tickDelta, class_4587 stack, class_4597 provider, int light, CallbackInfo ci) {
        if (!SpringtrapPresentationClient.isSpringtrap(player) || !SpringtrapModelRenderer.canRender()) return;

        // If render returns false, the vanilla body still draws, so a failed custom render falls
        // back to the normal player model.
        if (SpringtrapModelRenderer.INSTANCE.render(stack, provider, light, player, yaw, tickDelta)) {
            ci.cancel();
        }
    }
}
