// Stand-in for wathe's DerringerItem (not served by any registry): a one-hand gun; using it puts it on cooldown.
package dev.doctor4t.wathe.item;

import dev.doctor4t.wathe.game.GameConstants;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;

public class DerringerItem extends class_1792 {
    public DerringerItem(class_1792.class_1793 settings) { super(settings); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);
        user.method_7357().method_7906(this, GameConstants.ITEM_COOLDOWNS.getOrDefault(this, 20));
        return class_1271.method_22428(stack);
    }
}
