/*
 * Replaces LimitedInventoryScreen.getShopEntries when the client player has the schemer role. In
 * that case the list comes from IdentityService.shopEntries, with each entry cast to ShopEntry.
 * Any other player gets the original list.
 */
package net.welbero.anshar.mixin.client;

import io.wifi.starrailexpress.client.gui.screen.ingame.LimitedInventoryScreen;
import io.wifi.starrailexpress.util.ShopEntry;

import java.util.List;

import net.welbero.anshar.IdentityService;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LimitedInventoryScreen.class)
public class SreSchemerShopClientMixin {
    @Inject(method = "getShopEntries()Ljava/util/List;", at = @At("HEAD"), cancellable = true)
    private void anshar$pricedNotebook(CallbackInfoReturnable<List<ShopEntry>> callback) {
        var player = class_310.method_1551().field_1724;
        // Setting the return value at HEAD skips the original entry list entirely for a schemer.
        if (IdentityService.isRole(player, "schemer"))
            callback.setReturnValue(IdentityService.shopEntries(player).stream().map(ShopEntry.class::cast).toList());
    }
}
