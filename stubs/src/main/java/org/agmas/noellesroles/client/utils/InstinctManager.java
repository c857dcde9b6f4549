// Stand-in for noellesroles' InstinctManager (StarRailExpress build; not served by any registry): which colour a target shows in the viewer's instinct view.
package org.agmas.noellesroles.client.utils;

import java.util.OptionalInt;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.util.TrueFalseAndCustomResult;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class InstinctManager {
    public static OptionalInt getInstinctHighlight(class_1297 target) {
        class_746 viewer = class_310.method_1551().field_1724;
        if (viewer == null || !(target instanceof class_1657 player)) return OptionalInt.empty();
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(viewer.method_37908());
        TrueFalseAndCustomResult<Integer> result = getDefaultKillerAliveInstinct(viewer, target, game.getRole(viewer), game.getRole(player));
        return switch (result.kind()) {
            case CUSTOM -> OptionalInt.of(result.value());
            case YES -> OptionalInt.of(game.getRole(player).color());
            default -> OptionalInt.empty();
        };
    }

    /** A killer sees the other living role holders; everyone else sees nothing by default. */
    public static TrueFalseAndCustomResult<Integer> getDefaultKillerAliveInstinct(class_746 viewer, class_1297 target, SRERole viewerRole, SRERole targetRole) {
        if (viewerRole == null || targetRole == null || !viewerRole.canUseKiller() || target == viewer || !target.method_5805()) return TrueFalseAndCustomResult.no();
        return TrueFalseAndCustomResult.yes();
    }
}
