/*
 * Hooks three InstinctManager methods for the gambler role. At HEAD of getInstinctHighlight, a
 * gambler viewer whose method_7325 is false is answered with GamblerClient.instinctColor, and a
 * negative colour means no highlight. At RETURN, reached only when the original body completes,
 * concealOutline can replace the result with an empty one. getDefaultKillerAliveInstinct is
 * answered with no() when concealFromDefaultKillerInstinct says the target should be hidden.
 * Priority 1200 sets where these injections fall among other mixins on the same class.
 */
package net.welbero.anshar.mixin.client;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.client.SREClient;
import io.wifi.starrailexpress.util.TrueFalseAndCustomResult;

import java.util.OptionalInt;

import net.welbero.anshar.client.GamblerClient;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.agmas.noellesroles.client.utils.InstinctManager;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = InstinctManager.class, priority = 1200)
public abstract class SreGamblerInstinctMixin {
    @Inject(method = "getInstinctHighlight", at = @At("RETURN"), cancellable = true, remap = false)
    private static void anshar$concealAllInstincts(class_1297 target, CallbackInfoReturnable<OptionalInt> callback) {
        // Applies to whatever the original body computed, so a non-gambler's highlight can still
        // be blanked for this target.
        if (GamblerClient.concealOutline(class_310.method_1551().field_1724, target))
            callback.setReturnValue(OptionalInt.empty());
    }

    @Inject(method = "getInstinctHighlight", at = @At("HEAD"), cancellable = true, remap = false)
    private static void anshar$uniformGreen(class_1297 target, CallbackInfoReturnable<OptionalInt> cir) {
        class_746 viewer = class_310.method_1551().field_1724;
        if (!GamblerClient.isGambler(viewer) || viewer.method_7325())
            return;
        // isInstinctEnabled is itself altered for gambler viewers by SreGamblerClientMixin, so the
        // flag passed here already carries that adjustment.
        int color = GamblerClient.instinctColor(viewer, target, SREClient.isInstinctEnabled());
        // For example, a colour of -1 gives OptionalInt.empty(), and 65280 gives
        // OptionalInt.of(65280). Setting the return value cancels the original body.
        cir.setReturnValue(color < 0 ? OptionalInt.empty() : OptionalInt.of(color));
    }

    @Inject(method = "getDefaultKillerAliveInstinct", at = @At("HEAD"), cancellable = true, remap = false)
    private static void anshar$hideFromDefaultInstinct(class_746 viewer, class_1297 target, SRERole viewerRole,
            SRERole targetRole, CallbackInfoReturnable<TrueFalseAndCustomResult<Integer>> cir) {
        // Only a hiding decision intervenes. Otherwise the original default-killer logic runs
        // unchanged.
        if (GamblerClient.concealFromDefaultKillerInstinct(viewer, target))
            cir.setReturnValue(TrueFalseAndCustomResult.no());
    }
}
