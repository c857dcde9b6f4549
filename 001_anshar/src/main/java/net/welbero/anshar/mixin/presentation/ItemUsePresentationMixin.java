/*
 * Reports successful item uses to PresentationEvents from two methods on class_3225, method_14256
 * and method_14262, which take an item stack and a hand. For each method, a HEAD handler stores
 * the registry id of the stack's item in a MixinExtras shared local. The matching RETURN handler
 * reads that id back and reports it only when the returned result's method_23665 is true. The two
 * handlers share their value through the "ansharUsedItem" key. Each call of the target method gets
 * its own copy, so uses never see each other's ids.
 */
package net.welbero.anshar.mixin.presentation;

import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.welbero.anshar.presentation.PresentationEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3225.class)
abstract class ItemUsePresentationMixin {
    /**
     * The id is read before the target body runs, in case that body changes or empties the stack.
     * require = 1 makes Mixin fail when it finds no match, instead of silently skipping.
     */
    @Inject(method = "method_14256", at = @At("HEAD"), require = 1)
    private void anshar$captureItem(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand, CallbackInfoReturnable<class_1269> cir, @Share("ansharUsedItem") LocalRef<class_2960> usedItem) {
        usedItem.set(class_7923.field_41178.method_10221(stack.method_7909()));
    }

    @Inject(method = "method_14256", at = @At("RETURN"), require = 1)
    private void anshar$animateItem(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand, CallbackInfoReturnable<class_1269> cir, @Share("ansharUsedItem") LocalRef<class_2960> usedItem) {
        // The id is reported only when the result's method_23665 is true, so other outcomes
        // trigger no presentation.
        if (cir.getReturnValue().method_23665()) {
            PresentationEvents.used(player, usedItem.get(), hand);
        }
    }

    /**
     * This does the same capture as for method_14262, whose extra class_3965 argument is not used
     * here.
     */
    @Inject(method = "method_14262", at = @At("HEAD"), require = 1)
    private void anshar$captureBlockItem(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> cir, @Share("ansharUsedItem") LocalRef<class_2960> usedItem) {
        usedItem.set(class_7923.field_41178.method_10221(stack.method_7909()));
    }

    @Inject(method = "method_14262", at = @At("RETURN"), require = 1)
    private void anshar$animateBlockItem(class_3222 player, class_1937 level, class_1799 stack, class_1268 hand, class_3965 hit, CallbackInfoReturnable<class_1269> cir, @Share("ansharUsedItem") LocalRef<class_2960> usedItem) {
        if (cir.getReturnValue().method_23665()) {
            PresentationEvents.used(player, usedItem.get(), hand);
        }
    }
}
