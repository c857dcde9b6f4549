package net.welbero.anshar;

import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;

/** Delivers a bought item to the buyer's hotbar; returns false on a full hotbar. */
public final class ShopDelivery {
    private ShopDelivery() {}

    public static boolean insert(class_1657 player, class_1799 offered) {
        // Client side and an empty offer also return false, which callers cannot tell apart from a
        // full hotbar.
        if (player.method_37908().field_9236 || offered.method_7960()) return false;
        class_1661 inventory = player.method_31548();
        // Only slots 0–8 are checked. The first empty one gets a copy, and the offer never stacks
        // onto matching items.
        for (int slot = 0; slot < 9; slot++) {
            if (inventory.method_5438(slot).method_7960()) {
                inventory.method_5447(slot, offered.method_7972());
                inventory.method_5431();
                player.field_7512.method_7623(); // push the change to the client
                return true;
            }
        }
        return false;
    }
}
