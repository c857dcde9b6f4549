// Stand-in for StarRailExpress's skill use gate (not served by any registry): a skill is used only if every BEFORE listener allows it.
package io.wifi.starrailexpress.event;

import io.wifi.starrailexpress.api.SRERole;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3222;

public final class OnRoleSkillUse {
    @FunctionalInterface
    public interface UseSkillEventInterface { boolean allowUse(class_3222 player, SRERole role); }

    public static final Event<UseSkillEventInterface> BEFORE = EventFactory.createArrayBacked(UseSkillEventInterface.class,
            listeners -> (player, role) -> {
                for (UseSkillEventInterface listener : listeners) if (!listener.allowUse(player, role)) return false;
                return true;
            });

    private OnRoleSkillUse() {}
}
