/*
 * Overrides an entity's integer color query for other players while the local player is a
 * springtrap. The color comes from the shared client logic.
 */
package net.welbero.anshar.client.mixin;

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
        if (client.field_1724 == null) return;
        // Entities that are not players, and the local player itself, keep their normal color.
        if (!((Object) this instanceof class_1657 target) || (Object) this == client.field_1724) return;
        if (!SpringtrapService.isSpringtrap(client.field_1724)) return;

        int color = SpringtrapClientLogic.wallhackColor(client.field_1724, target);
        // A value of -1 means no override, so the original method runs and supplies its own color.
        if (color != -1) {
            cir.setReturnValue(color);
            cir.cancel();
        }
    }
}
