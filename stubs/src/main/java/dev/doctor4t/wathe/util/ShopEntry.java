// Stand-in for wathe's ShopEntry (not served by any registry): an item sold in the round shop with its price and category.
package dev.doctor4t.wathe.util;

import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;

public class ShopEntry {
    public enum Type {
        WEAPON, POISON, TOOL;

        public class_2960 getTexture() { return class_2960.method_60655("wathe", "hud/store/" + name().toLowerCase()); }
    }

    private final class_1799 stack;
    private final int price;
    private final Type type;

    public ShopEntry(class_1799 stack, int price, Type type) {
        this.stack = stack;
        this.price = price;
        this.type = type;
    }

    public class_1799 stack() { return stack; }
    public int price() { return price; }
    public Type type() { return type; }

    /** Hands a copy of the entry's stack to the buyer; false when it has no room. */
    public boolean onBuy(class_1657 player) { return insertStackInFreeSlot(player, stack.method_7972()); }

    public static boolean insertStackInFreeSlot(class_1657 player, class_1799 stack) {
        return player.method_31548().method_7394(stack);
    }
}
