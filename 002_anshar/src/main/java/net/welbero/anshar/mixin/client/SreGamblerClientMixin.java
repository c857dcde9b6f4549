/*
 * Adjusts the result of SREClient.isInstinctEnabled for a gambler viewer whose method_7325 is
 * false. For such a viewer the answer becomes true only if GamblerClient.canUseInstinct allows it
 * and GamblerPresentationClient.instinctPressed accepts the original value. For every other viewer
 * the original result is kept.
 */
package net.welbero.anshar.mixin.client;

import io.wifi.starrailexpress.client.SREClient;

import net.welbero.anshar.client.GamblerClient;
import net.welbero.anshar.client.presentation.GamblerPresentationClient;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SREClient.class)
public abstract class SreGamblerClientMixin {
    @Inject(method = "isInstinctEnabled", at = @At("RETURN"), cancellable = true, remap = false)
    private static void anshar$gamblerDebugInstinct(CallbackInfoReturnable<Boolean> callback) {
        class_746 viewer = class_310.method_1551().field_1724;
        if (GamblerClient.isGambler(viewer) && !viewer.method_7325()) {
            // The original return value is passed into instinctPressed rather than discarded, and
            // canUseInstinct is checked first, so a false there skips instinctPressed.
            callback.setReturnValue(GamblerClient.canUseInstinct(viewer)
                    && GamblerPresentationClient.instinctPressed(callback.getReturnValue()));
        }
    }
}
