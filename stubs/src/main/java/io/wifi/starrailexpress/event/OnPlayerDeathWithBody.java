// Stand-in for StarRailExpress's completed death event (not served by any registry): runs after a death went through (body spawned if asked).
package io.wifi.starrailexpress.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_2960;

@FunctionalInterface
public interface OnPlayerDeathWithBody {
    Event<OnPlayerDeathWithBody> EVENT = EventFactory.createArrayBacked(OnPlayerDeathWithBody.class,
            listeners -> (victim, killer, reason) -> { for (OnPlayerDeathWithBody listener : listeners) listener.onDeath(victim, killer, reason); });

    void onDeath(class_1657 victim, class_1657 killer, class_2960 reason);
}
