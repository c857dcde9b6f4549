/*
 * Keeps a static item-use hook, marked for removal, that takes two players and an item kind and
 * does nothing.
 */
package net.welbero.anshar.gambler;

import net.welbero.anshar.item.GamblerItem;
import net.minecraft.class_3222;

@Deprecated(forRemoval = true)
public final class GamblerFeedback {
    private GamblerFeedback() {}

    @Deprecated(forRemoval = true)
    public static void itemUsed(class_3222 actor, class_3222 opponent, GamblerItem.Kind kind) {}
}
