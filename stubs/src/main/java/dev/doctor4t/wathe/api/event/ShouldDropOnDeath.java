// Stand-in for wathe's ShouldDropOnDeath event (not served by any registry): a stack drops from a dying player when any listener says so.
package dev.doctor4t.wathe.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_1799;

@FunctionalInterface
public interface ShouldDropOnDeath {
    Event<ShouldDropOnDeath> EVENT = EventFactory.createArrayBacked(ShouldDropOnDeath.class, listeners -> (stack, victim) -> {
        for (ShouldDropOnDeath listener : listeners)
            if (listener.shouldDrop(stack, victim)) return true;
        return false;
    });

    boolean shouldDrop(class_1799 stack, class_1657 victim);
}
