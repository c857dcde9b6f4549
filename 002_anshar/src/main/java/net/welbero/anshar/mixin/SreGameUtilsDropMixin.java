/*
 * Decides the death-drop check from a HEAD injection, so the original shouldDropOnDeath body never
 * runs.
 */
package net.welbero.anshar.mixin;

import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.index.TMMItems;

import net.minecraft.class_1799;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(GameUtils.class)
public class SreGameUtilsDropMixin {

    /**
     * Replaces the drop decision entirely: only the revolver drops on death,
     * every other stack is lost.
     */
    @Inject(method = "shouldDropOnDeath", at = @At("HEAD"), cancellable = true)
    private static void anshar$onlyRevolverDrops(class_1799 itemStack, CallbackInfoReturnable<Boolean> cir) {
        // A null or method_7960 stack returns false before method_31574 is reached, so the
        // revolver comparison never sees a null stack.
        if (itemStack == null || itemStack.method_7960()) {
            cir.setReturnValue(false);
            return;
        }
        // setReturnValue on a cancellable callback cancels the original method, so this value is
        // final.
        cir.setReturnValue(itemStack.method_31574(TMMItems.REVOLVER));
    }
}
