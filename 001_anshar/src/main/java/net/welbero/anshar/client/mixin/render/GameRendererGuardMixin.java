/*
 * Keeps class_757 from drawing the world while its class_310 has no field_1687 or no field_1724.
 */
package net.welbero.anshar.client.mixin.render;

import net.minecraft.class_310;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_757.class)
public abstract class GameRendererGuardMixin {
    @Shadow @Final private class_310 field_4015;

    /**
     * Instead of cancelling, this rewrites the first boolean argument, so the rest of method_3192
     * still runs. The flag stays true only if it was true and both fields are set.
     */
    @ModifyVariable(method = "method_3192", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private boolean anshar$guardWorldFrame(boolean renderWorld) {
        return renderWorld && field_4015.field_1687 != null && field_4015.field_1724 != null;
    }

    /**
     * method_3188 is cancelled outright under the same null check.
     */
    @Inject(method = "method_3188", at = @At("HEAD"), cancellable = true)
    private void anshar$guardDirectWorldRender(class_9779 tickCounter, CallbackInfo ci) {
        if (field_4015.field_1687 == null || field_4015.field_1724 == null) ci.cancel();
    }
}
