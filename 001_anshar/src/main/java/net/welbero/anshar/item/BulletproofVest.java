/*
 * Subclass of class_1792 whose two overridden handlers grant armor through
 * BartenderPlayerComponent.giveArmor(). method_7836 grants it to the user, and method_7847 grants
 * it to another class_1657 entity. Both skip the grant when the world's method_8608 check is true.
 * Only when giveArmor() reports success do they play class_3417.field_14862 on the user and shrink
 * the stack by one, so a refused grant leaves the item in place.
 */
package net.welbero.anshar.item;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3414;
import net.minecraft.class_3417;

import org.agmas.noellesroles.bartender.BartenderPlayerComponent;

public class BulletproofVest extends class_1792 {
    public BulletproofVest(class_1792.class_1793 settings) {
        super(settings);
    }
    
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The super call's result is returned whether or not armor is granted, so the grant never
        // changes what the caller gets back.
        class_1271<class_1799> use = super.method_7836(world, user, hand);
        if (!world.method_8608()) {
            class_1799 itemStack = use.method_5466();
            BartenderPlayerComponent component = BartenderPlayerComponent.KEY.get(user);
            if (component.giveArmor()) {
                user.method_56078((class_3414) class_3417.field_14862.comp_349());
                itemStack.method_7934(1);
            }
        }

        return use;
    }
    
    @Override
    public class_1269 method_7847(class_1799 stack, class_1657 user, class_1309 entity, class_1268 hand) {
        if (entity instanceof class_1657 player) {
            // Returns field_5812 early when method_8608 is true, before the component is looked
            // up, so giveArmor() runs only on the other side.
            if (user.method_37908().method_8608()) return class_1269.field_5812;
            BartenderPlayerComponent component = BartenderPlayerComponent.KEY.get(player);
            if (component.giveArmor()) {
                user.method_56078((class_3414) class_3417.field_14862.comp_349());
                stack.method_7934(1);
                return class_1269.field_5812;
            }

            // A target player that refuses armor yields field_5814 instead of falling through to
            // super. Entities that are not class_1657 take the super path below.
            return class_1269.field_5814;
        }
        return super.method_7847(stack, user, entity, hand);
    }
}
