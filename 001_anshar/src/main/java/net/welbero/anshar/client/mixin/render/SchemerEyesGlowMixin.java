/*
 * On the client-side world, any class_1297 that SchemerEyesClient.role assigns a role gets two
 * results replaced on return: method_5851 becomes true and method_22861 becomes 0xB12B47.
 */
package net.welbero.anshar.client.mixin.render;

import net.welbero.anshar.client.SchemerEyesClient;
import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public abstract class SchemerEyesGlowMixin {
    @Inject(method = "method_5851", at = @At("RETURN"), cancellable = true)
    private void anshar$eyesGlow(CallbackInfoReturnable<Boolean> callback) {
        class_1297 entity = (class_1297) (Object) this;
        // The field_9236 test leaves server-side results untouched. GamblerEntityVisibilityMixin
        // also sets this method's result at RETURN, so the last hook applied wins.
        if (entity.method_37908().field_9236 && SchemerEyesClient.role(entity) != null) callback.setReturnValue(true);
    }

    @Inject(method = "method_22861", at = @At("RETURN"), cancellable = true)
    private void anshar$eyesColor(CallbackInfoReturnable<Integer> callback) {
        class_1297 entity = (class_1297) (Object) this;
        if (entity.method_37908().field_9236 && SchemerEyesClient.role(entity) != null) callback.setReturnValue(0xB12B47);
    }
}
