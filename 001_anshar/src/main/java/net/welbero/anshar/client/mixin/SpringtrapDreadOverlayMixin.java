/*
 * Darkens the whole screen for a local player who is not a springtrap while another player who is
 * a springtrap is nearby. The shade fades linearly with distance and disappears at the balance
 * radius.
 */
package net.welbero.anshar.client.mixin;

import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.client.SpringtrapClientLogic;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class SpringtrapDreadOverlayMixin {
    /**
     * require = 0 lets the game load without this overlay if the target method cannot be found.
     */
    @Inject(method = "method_1753", at = @At("TAIL"), require = 0)
    private void anshar$springtrapDreadOverlay(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null) return;
        // A springtrap never gets the dread effect from itself.
        if (SpringtrapClientLogic.isPlayerSpringtrap(client.field_1724)) return;
        class_1657 springtrap = null;
        // Only the first other springtrap in the world's player list is used, even if it is not
        // the nearest one.
        for (class_1657 player : client.field_1687.method_18456()) {
            if (player != client.field_1724 && SpringtrapClientLogic.isPlayerSpringtrap(player)) {
                springtrap = player;
                break;
            }
        }
        if (springtrap == null) return;

        double radius = AnsharBalance.SPRINGTRAP_DREAD_RADIUS;
        double distance = Math.sqrt(client.field_1724.method_5858(springtrap));
        if (distance > radius) return;

        // Darken the screen the closer a springtrap is
        float intensity = (float) (1.0 - distance / radius) * 0.28F;
        // Example: at half the radius the intensity is 0.5 × 0.28 = 0.14, which gives an alpha of
        // 35. At distance 0 the alpha peaks at 71, so the black fill never becomes opaque.
        int alpha = (int) (intensity * 255.0F);
        context.method_25294(0, 0, context.method_51421(), context.method_51443(), (alpha << 24) | 0x000000);
    }
}
