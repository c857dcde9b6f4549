// Stand-in for wathe's LimitedHandledScreen (not served by any registry): a screen over a screen handler and the player's inventory.
package dev.doctor4t.wathe.client.gui.screen.ingame;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_437;

public abstract class LimitedHandledScreen<T> extends class_437 {
    protected final T handler;
    protected final class_1661 inventory;

    protected LimitedHandledScreen(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.handler = handler;
        this.inventory = inventory;
    }
}
