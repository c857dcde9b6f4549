/*
 * Reads a UUID stored under NBT_UUID in the stack's NBT and drives MorphlingPlayerComponent from
 * it when the item is used and method_8608 is false. A UUID that is null or equals the user's own
 * method_5667() sets morph ticks to 0. Any other UUID starts a morph into that id and puts the
 * item on a 20-tick cooldown.
 */
package net.welbero.anshar.item;

import java.util.UUID;

import net.welbero.anshar.Anshar;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;

import org.agmas.noellesroles.morphling.MorphlingPlayerComponent;

public class SkinItem extends class_1792 {
    /**
     * NBT key holding the morph target. Stacks without this key do nothing on use beyond the super
     * call.
     */
    public static final String NBT_UUID = "an_get";
    public SkinItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1271<class_1799> used = super.method_7836(world, user, hand);
        if (!user.method_37908().method_8608()) {
            class_1799 itemStack = used.method_5466();
            class_2487 nbt = Anshar.getNbt(itemStack);
            if (nbt.method_10545(NBT_UUID)) {
                UUID uuid = nbt.method_25926(NBT_UUID);
                MorphlingPlayerComponent morphlingPlayerComponent = MorphlingPlayerComponent.KEY.get(user);
                // Using a skin that holds one's own UUID acts as a reset rather than a self-morph,
                // and it applies no cooldown.
                if (uuid == null || uuid.equals(user.method_5667()))
                    morphlingPlayerComponent.setMorphTicks(0);
                else {
                    morphlingPlayerComponent.startMorph(uuid);
                    user.method_7357().method_7906(itemStack.method_7909(), 20);
                }
            }
        }
        return used;
    }
}
