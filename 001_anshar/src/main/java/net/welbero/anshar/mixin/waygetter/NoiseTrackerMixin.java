/*
 * Raises the value returned by waygetter's NoiseTracker.get to at least 0.5 for players the
 * caretaker service selects.
 */
package net.welbero.anshar.mixin.waygetter;

import com.flooferland.waygetter.systems.NoiseTracker;

import net.welbero.anshar.TattletailCaretakerService;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(NoiseTracker.class)
public abstract class NoiseTrackerMixin {

    @Inject(method = "get", at = @At("RETURN"), cancellable = true, remap = false)
    private void anshar$floorNoiseDuringMomEvent(class_3222 player, CallbackInfoReturnable<Float> cir) {
        // A null player returns before the service is asked and keeps the tracker's own value.
        if (player == null || !TattletailCaretakerService.shouldFloorNoiseFor(player)) {
            return;
        }
        float wg$current = cir.getReturnValue();
        float wg$floor = 0.5F;
        // Only lower values are raised: 0.2 becomes 0.5, while 0.8 stays 0.8.
        if (wg$current < wg$floor) {
            cir.setReturnValue(wg$floor);
        }
    }
}
