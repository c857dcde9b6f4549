// Stand-in for StarRailExpress's death veto event (not served by any registry): a death goes ahead only if every listener allows it.
package io.wifi.starrailexpress.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_2960;

@FunctionalInterface
public interface AllowPlayerDeathWithKiller {
    Event<AllowPlayerDeathWithKiller> EVENT = EventFactory.createArrayBacked(AllowPlayerDeathWithKiller.class,
            listeners -> (victim, killer, reason) -> {
                for (AllowPlayerDeathWithKiller listener : listeners) if (!listener.allowDeath(victim, killer, reason)) return false;
                return true;
            });

    boolean allowDeath(class_1657 victim, class_1657 killer, class_2960 reason);
}
