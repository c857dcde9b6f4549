/*
 * Thrown bomb item. Using it plays the bridge's grenade throw sound at the player. On the server
 * it spawns a HomemadeBombEntity launched along the player's view. It then records the use
 * statistic and takes one item from the held stack.
 */
package net.welbero.anshar.item;

import net.welbero.anshar.AnEntities;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.entity.HomemadeBombEntity;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3419;
import net.minecraft.class_3468;

import org.jetbrains.annotations.NotNull;

public class HomemadeBomb extends class_1792 {
    public HomemadeBomb(class_1792.class_1793 settings) { super(settings); }

    public class_1271<class_1799> method_7836(@NotNull class_1937 world, @NotNull class_1657 user, class_1268 hand) {
        class_1799 itemStack = user.method_5998(hand);
        // With a null player the sound goes to everyone nearby. The pitch is 1.0 plus (a random
        // float in [0,1) minus 0.5) divided by 10, so it ranges from 0.95 up to 1.05.
        world.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(), AnsharBridge.require().grenadeThrowSound(), class_3419.field_15254, 0.5F, 1.0F + (world.field_9229.method_43057() - 0.5F) / 10.0F);
        // Only the server creates the entity, while the client only hears the sound.
        if (!world.field_9236) {
            HomemadeBombEntity grenade = new HomemadeBombEntity(AnEntities.HOMEMADE_BOMB, world);
            grenade.method_7432(user);
            // The bomb starts 0.1 below the player's eye height.
            grenade.method_23327(user.method_23317(), user.method_23320() - 0.1, user.method_23321());
            // It is launched from the player's pitch and yaw, with speed 0.5 and divergence 1.0.
            grenade.method_24919(user, user.method_36455(), user.method_36454(), 0.0F, 0.5F, 1.0F);
            world.method_8649(grenade);
        }
        user.method_7259(class_3468.field_15372.method_14956(this));
        itemStack.method_57008(1, user);
        // The success result is built with the world's client-side flag.
        return class_1271.method_29237(itemStack, world.method_8608());
    }
}
