/*
 * Draws PhotonScreenEffects after every call to method_3188 on class_757, feeding render the float
 * that the passed deltaTracker yields.
 */
package net.welbero.anshar.mixin.presentation;

import net.welbero.anshar.client.presentation.PhotonScreenEffects;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class AbilityPostEffectMixin {
    /**
     * Injecting at RETURN lets the effects run only after the target's own work is done, layering
     * over it.
     */
    @Inject(method = "method_3188", at = @At("RETURN"))
    private void anshar$abilityPostEffect(class_9779 deltaTracker, CallbackInfo ci) {
        PhotonScreenEffects.render(deltaTracker.method_60637(false));
    }
}
