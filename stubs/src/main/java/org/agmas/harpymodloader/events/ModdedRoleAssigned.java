// Stand-in for harpymodloader's ModdedRoleAssigned event (not served by any registry): fired after a player is handed a role (wathe roles; StarRailExpress roles go to SRE_EVENT).
package org.agmas.harpymodloader.events;

import dev.doctor4t.wathe.api.Role;
import io.wifi.starrailexpress.api.SRERole;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

@FunctionalInterface
public interface ModdedRoleAssigned {
    Event<ModdedRoleAssigned> EVENT = EventFactory.createArrayBacked(ModdedRoleAssigned.class, listeners -> (player, role) -> {
        for (ModdedRoleAssigned listener : listeners) listener.assignModdedRole(player, role);
    });
    /** The same event for StarRailExpress roles, which are not wathe roles (the two hosts' builds of this mod differ here). */
    Event<Sre> SRE_EVENT = EventFactory.createArrayBacked(Sre.class, listeners -> (player, role) -> {
        for (Sre listener : listeners) listener.assignModdedRole(player, role);
    });

    void assignModdedRole(class_1657 player, Role role);

    default void assignModdedRole(class_1657 player, SRERole role) { SRE_EVENT.invoker().assignModdedRole((class_3222) player, role); }

    @FunctionalInterface
    interface Sre { void assignModdedRole(class_3222 player, SRERole role); }
}
