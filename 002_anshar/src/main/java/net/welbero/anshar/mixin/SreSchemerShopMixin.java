/*
 * Gives schemer players their own shop list from IdentityService in place of the component's
 * normal entries; the original getShopEntries never runs for them.
 */
package net.welbero.anshar.mixin;

import io.wifi.starrailexpress.cca.SREPlayerShopComponent;
import io.wifi.starrailexpress.util.ShopEntry;

import java.util.List;

import net.welbero.anshar.IdentityService;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SREPlayerShopComponent.class)
public class SreSchemerShopMixin {
    @Shadow
    @Final
    private class_1657 player;

    @Inject(method = "getShopEntries", at = @At("HEAD"), cancellable = true)
    private void anshar$pricedNotebook(CallbackInfoReturnable<List<ShopEntry>> callback) {
        // Non-schemers fall through to the original method.
        if (!IdentityService.isRole(this.player, "schemer")) return;
        // Each element is cast to ShopEntry, so a foreign element throws ClassCastException, and
        // Stream.toList yields an unmodifiable list.
        callback.setReturnValue(IdentityService.shopEntries(this.player)
                .stream().map(ShopEntry.class::cast).toList());
    }
}
