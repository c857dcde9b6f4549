// Stand-in for StarRailExpress's game end event (not served by any registry): runs as a round stops, roles still known.
package io.wifi.starrailexpress.event;

import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;

@FunctionalInterface
public interface OnGameEnd {
    Event<OnGameEnd> EVENT = EventFactory.createArrayBacked(OnGameEnd.class,
            listeners -> (world, game) -> { for (OnGameEnd listener : listeners) listener.onGameEnd(world, game); });

    void onGameEnd(class_3218 world, SREGameWorldComponent game);
}
