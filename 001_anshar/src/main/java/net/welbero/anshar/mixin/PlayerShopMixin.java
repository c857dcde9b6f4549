package net.welbero.anshar.mixin;

import dev.doctor4t.wathe.cca.PlayerShopComponent;
import dev.doctor4t.wathe.util.ShopEntry;

import java.util.List;

import net.welbero.anshar.AnShops;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(PlayerShopComponent.class)
public class PlayerShopMixin {
    @Shadow
    @Final
    private class_1657 player;

    /**
     * The server resolves a purchase's index in the list ShopMixin drew for the buyer: the role's
     * own row, or the host's list as that role has it.
     */
    @ModifyVariable(method = "tryBuy", at = @At("STORE"), name = {"entries"})
    private List<ShopEntry> anshar$roleShop(List<ShopEntry> entries) {
        List<ShopEntry> row = AnShops.roleRow(this.player);
        return row != null ? row : AnShops.hostList(this.player, entries);
    }
}
