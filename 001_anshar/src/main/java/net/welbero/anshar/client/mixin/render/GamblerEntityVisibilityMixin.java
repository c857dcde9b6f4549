/*
 * Adds two return-time hooks to class_1297 that let GamblerClient override the original answer.
 * method_5851 is forced to false when concealOutline holds for the client's field_1724 and this
 * instance. When the helper says no, the computed result stands.
 */
package net.welbero.anshar.client.mixin.render;

import net.welbero.anshar.client.GamblerClient;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class GamblerEntityVisibilityMixin {
    @Inject(method = "method_5851", at = @At("RETURN"), cancellable = true)
    private void anshar$hideGlow(CallbackInfoReturnable<Boolean> callback) {
        if (GamblerClient.concealOutline(class_310.method_1551().field_1724, (class_1297) (Object) this)) callback.setReturnValue(false);
    }

    /**
     * Unlike the hook above, the viewer here comes from the call's own argument, and a positive
     * concealModel check forces the result to true.
     */
    @Inject(method = "method_5756", at = @At("RETURN"), cancellable = true)
    private void anshar$hideWinner(class_1657 viewer, CallbackInfoReturnable<Boolean> callback) {
        if (GamblerClient.concealModel(viewer, (class_1297) (Object) this)) callback.setReturnValue(true);
    }
}
