/*
 * Wraps the first-person held item draw so that a dagger held in a visible mirror form swings in a
 * scripted arc. The arc is timed from the form's attack deadline and applied as an offset and
 * three rotations inside a push and pop around the original call. Any other entity, item or state
 * draws unchanged.
 */
package net.welbero.anshar.client.mixin.hand;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.welbero.anshar.IdentityItems;
import net.welbero.anshar.client.MirrorRenderer;
import net.welbero.anshar.component.MirrorFormComponent;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_759.class)
public abstract class MirrorScytheFirstPersonMixin {
    @Unique
    private static float anshar$smooth(float t) {
        t = class_3532.method_15363(t, 0.0f, 1.0f);
        return t * t * (3.0f - 2.0f * t);
    }

    @WrapOperation(
            method = "method_3228", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_759;method_3233(Lnet/minecraft/class_1309;Lnet/minecraft/class_1799;Lnet/minecraft/class_811;ZLnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V")
    )
    private void anshar$scytheArc(class_759 renderer, class_1309 entity, class_1799 stack, class_811 mode, boolean leftHanded, class_4587 matrices, class_4597 buffers, int light, Operation<Void> original) {
        if (!(entity instanceof class_742 player) || !(stack.method_31574(IdentityItems.ENTITY_DAGGER) && MirrorRenderer.visible(player))) {
            original.call(renderer, entity, stack, mode, leftHanded, matrices, buffers, light);
            return;
        }

        MirrorFormComponent form = MirrorFormComponent.KEY.get(player);
        float tick = class_310.method_1551().method_60646().method_60637(false);
        // Counts the ticks left until attackUntil, minus the partial tick, so the arc moves
        // between whole ticks.
        float age = form.attackUntil - player.method_37908().method_8510() - tick;
        // The phase runs from 0 at 30 ticks left up to 1.5 as the count nears 0, and is 1.0 at 10
        // ticks left. Once the deadline passes, the dagger returns to rest at phase 0.
        float phase = age > 0 ? class_3532.method_15363((30.0f - age) / 20.0f, 0.0f, 1.5f) : 0.0f;

        // Wind-up, strike, then slow recovery back to rest
        float load;
        float swipe;
        if (phase <= 0.24f) {
            load = anshar$smooth(phase / 0.24f);
            swipe = 0.0f;
        } else if (phase <= 0.52f) {
            swipe = anshar$smooth((phase - 0.24f) / 0.28f);
            load = 1.0f - swipe;
        } else {
            load = 0.0f;
            // Recovery spans phase 0.52 to 1.5, easing the swipe back to 0 as the phase nears 1.5.
            swipe = 1.0f - anshar$smooth((phase - 0.52f) / 0.98f);
        }

        // Mirrors the sideways offset and the second and third rotations for the left hand, while
        // the first rotation stays the same.
        float direction = leftHanded ? -1.0f : 1.0f;
        matrices.method_22903();
        try {
            matrices.method_22904(direction * (0.10 * load - 0.22 * swipe), 0.13 * load - 0.07 * swipe, 0.05 * load - 0.18 * swipe);
            matrices.method_22907(class_7833.field_40714.rotationDegrees(19.0f * swipe - 14.0f * load));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(direction * (24.0f * load - 48.0f * swipe)));
            matrices.method_22907(class_7833.field_40718.rotationDegrees(direction * (23.0f * load - 42.0f * swipe)));
            original.call(renderer, entity, stack, mode, leftHanded, matrices, buffers, light);
        } finally {
            // Popping in finally keeps the matrix stack balanced even if the original call throws.
            matrices.method_22909();
        }
    }
}
