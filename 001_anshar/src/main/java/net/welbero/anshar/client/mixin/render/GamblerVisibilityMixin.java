/*
 * Forces class_310's method_27022 to false when GamblerClient.concealOutline holds for the local
 * field_1724. The check runs after the original result, mirroring the method_5851 hook in
 * GamblerEntityVisibilityMixin.
 */
package net.welbero.anshar.client.mixin.render;

import net.welbero.anshar.client.GamblerClient;
import net.minecraft.class_1297;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
public abstract class GamblerVisibilityMixin {
    @Inject(method = "method_27022", at = @At("RETURN"), cancellable = true)
    private void anshar$hideOutline(class_1297 entity, CallbackInfoReturnable<Boolean> callback) {
        if (GamblerClient.concealOutline(class_310.method_1551().field_1724, entity)) callback.setReturnValue(false);
    }
}
