/*
 * Replaces the value of class_1297.method_22861 for other players when the client's field_1724 is
 * a springtrap, using SpringtrapClientLogic.wallhackColor. A result of -1 from wallhackColor means
 * no override, so the original method runs as usual.
 */
package net.welbero.anshar.mixin.client;

import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.client.SpringtrapClientLogic;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1297.class)
public class SpringtrapWallhackMixin {
    @Inject(method = "method_22861", at = @At("HEAD"), cancellable = true)
    private void anshar$springtrapWallhack(CallbackInfoReturnable<Integer> cir) {
        class_310 client = class_310.method_1551();
        // With no field_1724 there is no viewer to test, so the original value stands.
        if (client.field_1724 == null)
            return;
        // Only other class_1657 entities are affected. The viewer itself and non-player entities
        // keep the original result.
        if ((Object) this instanceof class_1657 target && (Object) this != client.field_1724) {
            if (!SpringtrapService.isSpringtrap(client.field_1724))
                return;
            int color = SpringtrapClientLogic.wallhackColor(client.field_1724, target);
            // For example, a colour of -1 leaves the call alone, while any other int becomes the
            // return value.
            if (color != -1) {
                cir.setReturnValue(color);
                cir.cancel();
            }
        }
    }
}
