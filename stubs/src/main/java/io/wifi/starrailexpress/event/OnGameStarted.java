// Stand-in for StarRailExpress's game started event (not served by any registry): runs once a round is active with roles handed out.
package io.wifi.starrailexpress.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;

@FunctionalInterface
public interface OnGameStarted {
    Event<OnGameStarted> EVENT = EventFactory.createArrayBacked(OnGameStarted.class,
            listeners -> world -> { for (OnGameStarted listener : listeners) listener.onGameStarted(world); });

    void onGameStarted(class_3218 world);
}
