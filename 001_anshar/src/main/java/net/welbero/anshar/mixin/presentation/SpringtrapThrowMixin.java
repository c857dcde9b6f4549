/*
 * Plays a throw action and sound for Springtrap players when class_3218's method_8649 accepts a
 * projectile they own. The first filter keeps only entities that method_8649 took, that are
 * class_1676 but not SpringtrapThrowingAxeEntity, and whose method_24921 owner is a Springtrap
 * class_3222. The second filter keeps class_1682 or class_1685 entities and certain named entity
 * types. For a passing entity, the hand is picked, then PresentationEvents.action decides whether
 * the sound plays.
 */
package net.welbero.anshar.mixin.presentation;

import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.entity.SpringtrapThrowingAxeEntity;
import net.welbero.anshar.presentation.PresentationEvents;
import net.welbero.anshar.presentation.SpringtrapAction;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1676;
import net.minecraft.class_1682;
import net.minecraft.class_1685;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_3856;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3218.class)
abstract class SpringtrapThrowMixin {
    @Inject(method = "method_8649(Lnet/minecraft/class_1297;)Z", at = @At("RETURN"), require = 1)
    private void anshar$animateThrownAxe(class_1297 entity, CallbackInfoReturnable<Boolean> cir) {
        // The pattern variable player exists only once the owner test passes. That is why the
        // Springtrap check can follow it in the same condition.
        if (cir.getReturnValueZ() && entity instanceof class_1676 && !(entity instanceof SpringtrapThrowingAxeEntity) && ((class_1676) entity).method_24921() instanceof class_3222 player && SpringtrapService.isSpringtrap(player)) {
            class_2960 throwable = class_7923.field_41177.method_10221(entity.method_5864());
            // The namespace must be "wathe" or "starrailexpress" and the path must be grenade,
            // knife or molotov. For example "wathe:knife" passes, while "wathe:arrow" and
            // "other:knife" do not.
            boolean starsWathe = (throwable.method_12836().equals("wathe") || throwable.method_12836().equals("starrailexpress")) && (throwable.method_12832().equals("grenade") || throwable.method_12832().equals("knife") || throwable.method_12832().equals("molotov"));
            if (entity instanceof class_1682 || entity instanceof class_1685 || starsWathe) {
                // method_6058 is the default. It is replaced only when the entity's own item
                // matches the method_6079 stack but not the method_6047 stack.
                class_1268 originHand = player.method_6058();
                // The method_7960 check skips empty carried stacks, so an empty item can never
                // move the hand.
                if (entity instanceof class_3856 originItem && !originItem.method_7495().method_7960() && player.method_6079().method_31574(originItem.method_7495().method_7909()) && !player.method_6047().method_31574(originItem.method_7495().method_7909())) {
                    originHand = class_1268.field_5810;
                }
                // The sound depends on action's boolean result, so a refused action stays silent.
                // It plays at the player's block position with volume 0.9 and pitch 1.0.
                if (PresentationEvents.action(player, SpringtrapAction.THROW, originHand)) {
                    player.method_51469().method_8396(null, player.method_24515(), AnsharSounds.SPRINGTRAP_THROW, class_3419.field_15248, 0.9F, 1.0F);
                }
            }
        }
    }
}
