// Stand-in for wathe's AllowPlayerDeath event (not served by any registry): listeners may veto a kill; the first false wins.
package dev.doctor4t.wathe.api.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_2960;

@FunctionalInterface
public interface AllowPlayerDeath {
    Event<AllowPlayerDeath> EVENT = EventFactory.createArrayBacked(AllowPlayerDeath.class, listeners -> (victim, killer, deathReason) -> {
        for (AllowPlayerDeath listener : listeners)
            if (!listener.allowDeath(victim, killer, deathReason)) return false;
        return true;
    });

    boolean allowDeath(class_1657 victim, class_1657 killer, class_2960 deathReason);
}
