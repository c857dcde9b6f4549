// Stand-in for StarRailExpress's shop entry (not served by any registry): a stack, a price and a kind; buying inserts the stack by default.
package io.wifi.starrailexpress.util;

import net.minecraft.class_1657;
import net.minecraft.class_1799;

public class ShopEntry {
    private final class_1799 stack;
    private final int price;
    private final dev.doctor4t.wathe.util.ShopEntry.Type type;

    public ShopEntry(class_1799 stack, int price, dev.doctor4t.wathe.util.ShopEntry.Type type) {
        this.stack = stack; this.price = price; this.type = type;
    }

    public class_1799 stack() { return stack; }
    public int price() { return price; }
    public dev.doctor4t.wathe.util.ShopEntry.Type type() { return type; }

    /** Puts a copy of the stack into the buyer's inventory; false when it does not fit. */
    public boolean onBuy(class_1657 player) { return player.method_31548().method_7394(stack.method_7972()); }
}
