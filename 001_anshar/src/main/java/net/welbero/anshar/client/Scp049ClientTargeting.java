/*
 * Client helpers for SCP-049. They find the living survival player under the viewer's aim and
 * grade how suspicious that player looks into an Assessment, which carries a HUD translation key
 * and a color. assess tests from strongest to weakest and returns at the first match, so a target
 * meeting several rules gets the highest grade. The direction key is taken as is from
 * Scp049Investigation.
 */
package net.welbero.anshar.client;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameFunctions;
import dev.doctor4t.wathe.index.WatheEntities;
import dev.doctor4t.wathe.index.WatheItems;
import dev.doctor4t.wathe.index.tag.WatheItemTags;

import java.util.function.Predicate;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.Scp049Investigation;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1675;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3966;
import net.minecraft.class_746;

import org.agmas.noellesroles.AbilityPlayerComponent;

public final class Scp049ClientTargeting {
    private Scp049ClientTargeting() {
    }

    public static class_1657 findPlayer(class_746 viewer, double range) {
        class_1297 target = raycast(viewer, range,
                entity -> entity instanceof class_1657 candidate && candidate != viewer
                        && GameFunctions.isPlayerAliveAndSurvival(candidate));
        return target instanceof class_1657 player ? player : null;
    }

    public static Assessment assess(class_1657 target, GameWorldComponent game) {
        // A Kira target always reads as NONE, before any other test.
        if (game.isRole(target, WelberoRoles.Kira)) {
            return Assessment.NONE;
        }
        Role role = game.getRole(target);
        class_1799 held = target.method_6047();
        // Only the item from method_6047 is checked: a GUNS-tagged item, a knife, a poison vial or
        // a grenade.
        boolean visiblyArmed = held.method_31573(WatheItemTags.GUNS) || held.method_31574(WatheItems.KNIFE)
                || held.method_31574(WatheItems.POISON_VIAL) || held.method_31574(WatheItems.GRENADE);
        // True when any PLAYER_BODY entity lies in the target's box grown by 2.5 blocks on each
        // side.
        boolean nearBody = !target.method_37908().method_18023(
                WatheEntities.PLAYER_BODY, target.method_5829().method_1014(2.5), body -> true).isEmpty();
        // Example: a civilian holding a knife next to a body gives STRONG. The same civilian
        // empty-handed but with method_5624 true next to a body falls through to BEHAVIOR.
        if (game.canUseKillerFeatures(target) || (visiblyArmed && (target.method_5624() || nearBody))) {
            return Assessment.STRONG;
        }
        // Any ability cooldown above 0 counts, with no other conditions needed.
        if (AbilityPlayerComponent.KEY.get(target).cooldown > 0 || (target.method_5624() && nearBody)) {
            return Assessment.BEHAVIOR;
        }
        // A non-civilian role with no other sign gives MILD. A null role, or a civilian, ends at
        // NONE.
        if (role != null && role != WatheRoles.CIVILIAN) {
            return Assessment.MILD;
        }
        return Assessment.NONE;
    }

    public static String relativeDirectionKey(class_1657 viewer, class_1657 target) {
        return Scp049Investigation.relativeDirectionKey(viewer, target);
    }

    /**
     * Same ray and box as in LawlietClientTargeting: a look ray of the given length, the viewer's
     * box stretched along it and grown by 1, and the squared range as the distance limit.
     */
    private static class_1297 raycast(class_746 viewer, double range, Predicate<class_1297> predicate) {
        class_243 start = viewer.method_33571();
        class_243 end = start.method_1019(viewer.method_5828(1.0F).method_1021(range));
        class_238 searchBox = viewer.method_5829()
                .method_18804(viewer.method_5828(1.0F).method_1021(range))
                .method_1014(1.0);
        class_3966 result = class_1675.method_18075(viewer, start, end, searchBox,
                entity -> !entity.method_7325() && entity.method_5863() && predicate.test(entity), range * range);
        return result == null ? null : result.method_17782();
    }

    public enum Assessment {
        /**
         * Each constant pairs a translation key with a 0xRRGGBB color.
         */
        NONE("hud.scp_049.anomaly.none", 0x55FF55),
        MILD("hud.scp_049.anomaly.mild", 0xFFFF55),
        BEHAVIOR("hud.scp_049.anomaly.behavior", 0xFFAA00),
        STRONG("hud.scp_049.anomaly.strong", 0xAA0000);

        private final String translationKey;
        private final int color;

        Assessment(String translationKey, int color) {
            this.translationKey = translationKey;
            this.color = color;
        }

        public String translationKey() {
            return translationKey;
        }

        public int color() {
            return color;
        }
    }
}
