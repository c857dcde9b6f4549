// Stand-in for wathe's AllowPlayerPunching event (not served by any registry): a bare-hand punch is allowed when any listener allows it.
package dev.doctor4t.wathe.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;

@FunctionalInterface
public interface AllowPlayerPunching {
    Event<AllowPlayerPunching> EVENT = EventFactory.createArrayBacked(AllowPlayerPunching.class, listeners -> (attacker, target) -> {
        for (AllowPlayerPunching listener : listeners)
            if (listener.allowPunching(attacker, target)) return true;
        return false;
    });

    boolean allowPunching(class_1657 attacker, class_1657 target);
}
