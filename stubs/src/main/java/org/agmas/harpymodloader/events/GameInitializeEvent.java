// Stand-in for harpymodloader's GameInitializeEvent (StarRailExpress build; not served by any registry): fired when a round initializes.
package org.agmas.harpymodloader.events;

import java.util.List;

import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

@FunctionalInterface
public interface GameInitializeEvent {
    Event<GameInitializeEvent> EVENT = EventFactory.createArrayBacked(GameInitializeEvent.class, listeners -> (world, gameWorld, players) -> {
        for (GameInitializeEvent listener : listeners) listener.initializeGame(world, gameWorld, players);
    });

    void initializeGame(class_3218 world, SREGameWorldComponent gameWorld, List<class_3222> players);
}
