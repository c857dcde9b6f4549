// Stand-in for harpymodloader's OnGamePlayerRolesConfirm event (StarRailExpress build; not served by any registry): listeners may rewrite the roles chosen for a round before they are applied.
package org.agmas.harpymodloader.events;

import java.util.Map;

import io.wifi.starrailexpress.api.SRERole;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_3218;

@FunctionalInterface
public interface OnGamePlayerRolesConfirm {
    Event<OnGamePlayerRolesConfirm> EVENT = EventFactory.createArrayBacked(OnGamePlayerRolesConfirm.class, listeners -> (world, assignments) -> {
        for (OnGamePlayerRolesConfirm listener : listeners) listener.confirmRoles(world, assignments);
    });

    void confirmRoles(class_3218 world, Map<class_1657, SRERole> assignments);
}
