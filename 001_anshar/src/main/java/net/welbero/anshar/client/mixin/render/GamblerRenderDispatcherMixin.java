/*
 * Cancels class_898's method_3954 at its start whenever GamblerClient.concealModel holds for the
 * client's field_1724 and the entity, so none of that call runs.
 */
package net.welbero.anshar.client.mixin.render;

import net.welbero.anshar.client.GamblerClient;
import net.minecraft.class_1297;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_898.class)
public abstract class GamblerRenderDispatcherMixin {
    @Inject(method = "method_3954", at = @At("HEAD"), cancellable = true)
    private void anshar$hideWinner(class_1297 entity, double x, double y, double z, float yaw, float tickDelta, class_4587 matrices, class_4597 consumers, int light, CallbackInfo callback) {
        // Because this cancels at HEAD, the TAIL hook in SchemerEyesLabelMixin on the same method
        // is also skipped for that entity.
        if (GamblerClient.concealModel(class_310.method_1551().field_1724, entity)) callback.cancel();
    }
}
