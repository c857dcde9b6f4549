/*
 * Applies to SREClient.getInstinctHighlight the same gambler rules that SreGamblerInstinctMixin
 * applies to InstinctManager. The HEAD hook answers with GamblerClient.instinctColor for a gambler
 * viewer whose method_7325 is false, and a negative colour becomes an empty highlight. The RETURN
 * hook empties the result whenever concealOutline asks. Priority 1200 matches the InstinctManager
 * mixin.
 */
package net.welbero.anshar.mixin.client;

import io.wifi.starrailexpress.client.SREClient;

import java.util.OptionalInt;

import net.welbero.anshar.client.GamblerClient;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = SREClient.class, priority = 1200)
public abstract class SreLegacyGamblerInstinctMixin {
    @Inject(method = "getInstinctHighlight", at = @At("RETURN"), cancellable = true, remap = false)
    private static void anshar$concealLegacyInstinct(class_1297 target, CallbackInfoReturnable<OptionalInt> callback) {
        if (GamblerClient.concealOutline(class_310.method_1551().field_1724, target))
            callback.setReturnValue(OptionalInt.empty());
    }

    @Inject(method = "getInstinctHighlight", at = @At("HEAD"), cancellable = true, remap = false)
    private static void anshar$legacyGamblerInstinct(class_1297 target, CallbackInfoReturnable<OptionalInt> callback) {
        class_746 viewer = class_310.method_1551().field_1724;
        if (!GamblerClient.isGambler(viewer) || viewer.method_7325())
            return;
        // The enabled flag comes from SREClient.isInstinctEnabled, which SreGamblerClientMixin
        // also changes for gambler viewers.
        int color = GamblerClient.instinctColor(viewer, target, SREClient.isInstinctEnabled());
        callback.setReturnValue(color < 0 ? OptionalInt.empty() : OptionalInt.of(color));
    }
}
