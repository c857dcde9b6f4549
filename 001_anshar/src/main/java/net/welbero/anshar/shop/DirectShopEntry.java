/*
 * Shop entry whose purchase calls method_7972 on its stack and passes the result to
 * insertStackInFreeSlot for the buying player. The result of that insertion becomes the outcome of
 * onBuy.
 */
package net.welbero.anshar.shop;

import dev.doctor4t.wathe.util.ShopEntry;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;

public class DirectShopEntry extends ShopEntry {
    public DirectShopEntry(class_1799 stack, int price, ShopEntry.Type type) {
        super(stack, price, type);
    }

    @Override
    public boolean onBuy(@NotNull class_1657 player) {
        return insertStackInFreeSlot(player, stack().method_7972());
    }
}
