/*
 * Wraps method_3228 on class_759 and adds SkillHandAnimation's transform to the pose stack before
 * the original runs. The transform is applied only for the field_5808 hand, when the item's path
 * marks no legacy weapon.
 */
package net.welbero.anshar.mixin.presentation;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.welbero.anshar.client.presentation.SkillHandAnimation;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_759;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(class_759.class)
public abstract class SkillHandMixin {
    @WrapMethod(method = "method_3228")
    private void anshar$skillHands(class_742 player, float time, float swing, class_1268 hand, float swingProgress, class_1799 stack, float equipProgress, class_4587 poseStack, class_4597 bufferSource, int packedLight, Operation<Void> original) {
        // Only the item id's path is checked, so items from any namespace are matched.
        String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
        // These are plain substring tests: "diamond_pickaxe" contains "axe" and counts as a legacy
        // weapon. Only "entity_dagger" needs an exact match.
        boolean legacyWeapon = path.contains("gun") || path.contains("pistol") || path.contains("rifle") || path.contains("shotgun")
                || path.equals("entity_dagger") || path.contains("axe");
        // The push here and the pop in finally keep the stack balanced even if the original call
        // throws. Without them, the animation's transform would leak into later rendering.
        poseStack.method_22903();
        try {
            // All four conditions must hold, so a positive swingProgress or a true method_6115
            // leaves the pose untouched.
            if (hand == class_1268.field_5808 && !player.method_6115() && swingProgress <= 0.0F && !legacyWeapon) {
                SkillHandAnimation.apply(poseStack, time, player.method_6068() == class_1306.field_6182);
            }
            original.call(player, time, swing, hand, swingProgress, stack, equipProgress, poseStack, bufferSource, packedLight);
        } finally {
            poseStack.method_22909();
        }
    }
}
