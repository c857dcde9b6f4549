/*
 * Makes DerringerItem stacks whose NBT once flag is true lose one item when used. The hook runs
 * inside method_7836 right before its call to class_1271.method_22428, so other exits from the
 * method never reach it.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.sugar.Local;

import dev.doctor4t.wathe.item.DerringerItem;

import net.welbero.anshar.Anshar;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DerringerItem.class)
public class DerringerMixin {
    @Inject(
            method = "method_7836",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_1271;method_22428(Ljava/lang/Object;)Lnet/minecraft/class_1271;")
    )
    private void use(class_1937 world, class_1657 user, class_1268 hand, CallbackInfoReturnable<class_1271<class_1799>> cir, @Local(name = "stack") class_1799 stack) {
        // Only stacks whose once flag reads true are shrunk, and the shrink happens before
        // method_22428 builds the returned result.
        if (Anshar.getNbt(stack).method_10577("once")) {
            stack.method_7934(1);
        }
    }
}
