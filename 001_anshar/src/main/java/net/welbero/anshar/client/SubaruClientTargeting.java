/*
 * Returns the nearest other living survival player along the viewer's look ray within range, or
 * null, with the filter written inline instead of through a shared raycast helper.
 */
package net.welbero.anshar.client;

import dev.doctor4t.wathe.game.GameFunctions;

import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.minecraft.class_746;

public final class SubaruClientTargeting {
    private SubaruClientTargeting() {
    }

    public static class_1657 findPlayer(class_746 viewer, double range) {
        class_243 start = viewer.method_33571();
        class_243 direction = viewer.method_5828(1.0F);
        class_243 end = start.method_1019(direction.method_1021(range));
        class_238 searchBox = viewer.method_5829()
                .method_18804(direction.method_1021(range))
                .method_1014(1.0);
        // The look vector is read once and reused for the end point and the box. Spectator-like
        // (method_7325) and non-method_5863 entities are excluded like the other finders.
        class_3966 result = class_1675.method_18075(viewer, start, end, searchBox,
                entity -> entity instanceof class_1657 candidate && candidate != viewer
                        && !entity.method_7325() && entity.method_5863() && GameFunctions.isPlayerAliveAndSurvival(candidate),
                range * range);
        return result != null && result.method_17782() instanceof class_1657 player ? player : null;
    }
}
