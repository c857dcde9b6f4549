/*
 * Replaces the player draw call with a custom model when one applies. The mirror renderer is asked
 * first, then the Jack renderer, and the normal drawing is cancelled as soon as either reports
 * that it drew.
 */
package net.welbero.anshar.client.mixin;

import net.welbero.anshar.client.MirrorRenderer;
import net.welbero.anshar.client.jack.JackOBonnieRenderer;
import net.minecraft.class_1007;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public abstract class JackOBonnieModelMixin {
    @Inject(method = "method_4215", at = @At("HEAD"), cancellable = true)
    private void anshar$renderJack(class_742 player, float yaw, float tickDelta,
                                   class_4587 matrices, class_4597 buffers, int light,
                                   CallbackInfo callback) {
        // Returning here keeps the Jack renderer from also drawing a player whose mirror form was
        // already handled, since only one custom model should be drawn.
        if (MirrorRenderer.INSTANCE.draw(player, yaw, tickDelta, matrices, buffers, light)) {
            callback.cancel();
            return;
        }
        if (JackOBonnieRenderer.INSTANCE.draw(player, yaw, tickDelta, matrices, buffers, light)) {
            callback.cancel();
        }
    }
}
