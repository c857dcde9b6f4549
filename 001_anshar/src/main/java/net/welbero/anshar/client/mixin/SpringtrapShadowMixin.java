/*
 * Cancels the static entity render call that takes an opacity and a radius for any player the
 * client logic marks as a springtrap, so nothing from that call is drawn for them. All other
 * entities are untouched.
 */
package net.welbero.anshar.client.mixin;

import net.welbero.anshar.client.SpringtrapClientLogic;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_4538;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public abstract class SpringtrapShadowMixin {
    @Inject(method = "method_23166", at = @At("HEAD"), cancellable = true, require = 0)
    private static void anshar$removeSpringtrapShadow(
        class_4587 matrices,
        class_4597 vertexConsumers,
        class_1297 entity, float opacity, float radius,
        class_4538 world,
        float tickDelta, CallbackInfo ci) {
        // The check runs on every call, so skipping starts or stops as soon as the player's
        // springtrap state changes.
        if (entity instanceof class_1657 player && SpringtrapClientLogic.isPlayerSpringtrap(player)) {
            ci.cancel();
        }
    }
}
