/*
 * While the local player is a springtrap, replaces the instinct highlight color of each player
 * entity with the springtrap wallhack color. The original lookup is skipped.
 */
package net.welbero.anshar.client.mixin;

import dev.doctor4t.wathe.client.WatheClient;

import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.client.SpringtrapClientLogic;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WatheClient.class, priority = 1100)
public abstract class SpringtrapInstinctMixin {
    @Inject(require = 0, method = "getInstinctHighlight", at = @At("HEAD"), cancellable = true)
    private static void anshar$applySpringtrapWallhack(class_1297 entity, CallbackInfoReturnable<Integer> cir) {
        class_310 client = class_310.method_1551();
        // Entities that are not players, or calls made while there is no local player, fall
        // through to the original highlight.
        if (client.field_1724 == null || !(entity instanceof class_1657 target)) {
            return;
        }
        if (!SpringtrapService.isSpringtrap(client.field_1724)) {
            return;
        }

        // Unlike the entity-side hook, this returns the wallhack color as is, even -1, instead of
        // falling back to the original value.
        cir.setReturnValue(SpringtrapClientLogic.wallhackColor(client.field_1724, target));
        cir.cancel();
    }
}
