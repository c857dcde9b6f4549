/*
 * Finds what the local player is aiming at for Lawliet: either the nearest PlayerBodyEntity, or
 * another living survival player, along the look ray within a given range. It also reads the
 * viewer's stored suspicion level for a target. Both finders share raycast, which drops entities
 * with method_7325 true or method_5863 false before applying the caller's predicate.
 */
package net.welbero.anshar.client;

import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.function.Predicate;

import net.welbero.anshar.component.LawlietComponent;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.minecraft.class_746;

public final class LawlietClientTargeting {
    private LawlietClientTargeting() {
    }

    public static PlayerBodyEntity findBody(class_746 viewer, double range) {
        class_1297 target = raycast(viewer, range, entity -> entity instanceof PlayerBodyEntity);
        return target instanceof PlayerBodyEntity body ? body : null;
    }

    public static class_1657 findPlayer(class_746 viewer, double range) {
        class_1297 target = raycast(viewer, range,
                entity -> entity instanceof class_1657 candidate && candidate != viewer
                        && GameFunctions.isPlayerAliveAndSurvival(candidate));
        return target instanceof class_1657 player ? player : null;
    }

    /**
     * A null target gives 0. Otherwise the level is looked up in the viewer's LawlietComponent by
     * the target's UUID.
     */
    public static int suspicionLevel(class_746 viewer, class_1657 target) {
        if (target == null) {
            return 0;
        }
        return LawlietComponent.KEY.get(viewer).getSuspicionLevel(target.method_5667());
    }

    private static class_1297 raycast(class_746 viewer, double range, Predicate<class_1297> predicate) {
        class_243 start = viewer.method_33571();
        // The ray runs from method_33571 along the look vector scaled by range. The search box is
        // the viewer's box stretched along that vector and grown by 1 block on every side, so
        // entities just off the ray's path are still considered. The range is passed squared as
        // the distance limit.
        class_243 end = start.method_1019(viewer.method_5828(1.0F).method_1021(range));
        class_238 searchBox = viewer.method_5829()
                .method_18804(viewer.method_5828(1.0F).method_1021(range))
                .method_1014(1.0);
        class_3966 result = class_1675.method_18075(viewer, start, end, searchBox,
                entity -> !entity.method_7325() && entity.method_5863() && predicate.test(entity), range * range);
        return result == null ? null : result.method_17782();
    }
}
