/*
 * Cancels method_5694 on this class_1542 when the colliding player holds the Savage, Scp049 or
 * WonderOfU role and the entity's stack from method_6983 is tagged WatheItemTags.GUNS.
 */
package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.index.tag.WatheItemTags;

import net.welbero.anshar.WelberoRoles;
import net.minecraft.class_1542;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1542.class)
public class ItemEntityMixin {
    @Inject(method = "method_5694", at = @At("HEAD"), cancellable = true)
    private void onPlayerCollision(class_1657 player, CallbackInfo ci) {
        class_1542 self = (class_1542) (Object) this;
        GameWorldComponent gameWorldComponent = GameWorldComponent.KEY.get(self.method_37908());

        // Players with other roles, and stacks outside the GUNS tag, go through the base method
        // unchanged.
        if ((gameWorldComponent.isRole(player, WelberoRoles.Savage) || gameWorldComponent.isRole(player, WelberoRoles.Scp049) || gameWorldComponent.isRole(player, WelberoRoles.WonderOfU))
                && self.method_6983().method_31573(WatheItemTags.GUNS)) {
            ci.cancel();
        }
    }
}
