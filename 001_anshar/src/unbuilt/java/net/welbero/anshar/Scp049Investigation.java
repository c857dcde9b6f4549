/*
 * Handles SCP-049's targeted action. After checking the doctor and the target, it either cures a
 * target the doctor has already marked, at close range, or marks a new one; only one tracked mark
 * is allowed at a time, behind a mark cooldown. A cure kills the target with the SCP_049_CURE
 * reason. Against a non-Kira player with killer features, the cure succeeds if the target ends up
 * eliminated, and on any other target it fails, which costs the doctor a cooldown, a status effect
 * and a message sent to every player. scheduleOutbreak queues a delayed, one-time report of the
 * nearest such carrier's direction and distance band.
 */
package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameFunctions;

import java.util.Comparator;
import java.util.List;

import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.network.Scp049C2SPacket;
import net.minecraft.class_124;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

public final class Scp049Investigation {
    private Scp049Investigation() {
    }

    /**
     * A request sent outside an active game, or by a player who is not a living SCP-049, is
     * dropped without any tip.
     */
    public static void handleAction(class_3222 doctor, Scp049C2SPacket payload) {
        GameWorldComponent game = GameWorldComponent.KEY.get(doctor.method_37908());
        if (game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !game.isRole(doctor, WelberoRoles.Scp049) || !GameFunctions.isPlayerAliveAndSurvival(doctor)) {
            return;
        }
        class_3222 target = doctor.method_5682().method_3760().method_14602(payload.target());
        // The target must be another online player in the same world, alive in survival, no more
        // than 64.0 by method_5858 and passing method_6057.
        if (target == null || target == doctor || target.method_37908() != doctor.method_37908()
                || !GameFunctions.isPlayerAliveAndSurvival(target) || doctor.method_5858(target) > 64.0
                || !doctor.method_6057(target)) {
            doctor.method_7353(class_2561.method_43471("tip.scp_049.invalid_target"), true);
            return;
        }
        // The investigation hook runs for every valid target before the cure or mark branch, even
        // when a later check rejects the action.
        WonderOfUService.handleInvestigation(doctor, target, "scp");
        Scp049Component component = Scp049Component.KEY.get(doctor);
        if (component.isMarked(target.method_5667())) {
            // A cure needs the target within 2.25F * 2.25F = 5.0625 on the same measure, far
            // closer than the 64.0 allowed for marking.
            if (doctor.method_5858(target) > 2.25F * 2.25F) {
                doctor.method_7353(class_2561.method_43471("tip.scp_049.cure_too_far"), true);
                return;
            }
            cure(doctor, target, game, component);
            return;
        }
        if (component.hasMarkedTarget()) {
            doctor.method_7353(class_2561.method_43471("tip.scp_049.already_tracking"), true);
            return;
        }
        if (component.getMarkCooldownTicks() > 0) {
            // Remaining ticks are rounded up to whole seconds: 21 ticks gives (21+19)/20 = 2, and
            // 20 ticks gives 1.
            doctor.method_7353(class_2561.method_43469("tip.scp_049.mark_cooldown",
                    (component.getMarkCooldownTicks() + 19) / 20), true);
            return;
        }
        // The mark is given 30 and 40 seconds converted to ticks, and the skill release and tips
        // happen only when mark returns true.
        if (component.mark(target.method_5667(), AnsharBalance.secondsToTicks(30), AnsharBalance.secondsToTicks(40))) {
            SixEyesPerceptionService.recordSkillRelease(doctor);
            doctor.method_7353(class_2561.method_43471("tip.scp_049.marked"), true);
            target.method_7353(class_2561.method_43471("tip.scp_049.observed").method_27692(class_124.field_1063), true);
        }
    }

    /**
     * Carrier status is worked out before killPlayer runs, so it reflects the target as it was
     * before the kill.
     */
    private static void cure(class_3222 doctor, class_3222 target, GameWorldComponent game,
                             Scp049Component component) {
        SixEyesPerceptionService.recordSkillRelease(doctor);
        boolean carrier = game.canUseKillerFeatures(target) && !KiraService.isKira(target);
        GameFunctions.killPlayer(target, true, doctor, Anshar.SCP_049_CURE);
        if (carrier) {
            // killPlayer may leave the carrier not eliminated; in that case the mark is consumed
            // and the cure counts as resisted, not as a success.
            if (GameFunctions.isPlayerEliminated(target)) {
                component.recordSuccessfulCure();
                doctor.method_7353(class_2561.method_43469("tip.scp_049.cure_success", component.getSuccessfulCures()), true);
            } else {
                component.consumeMark();
                doctor.method_7353(class_2561.method_43471("tip.scp_049.cure_resisted"), true);
            }
            return;
        }
        // A non-carrier target still receives the kill, and the doctor gets a 90-second cooldown
        // and a 20-second effect at amplifier 1.
        component.recordFailedCure(AnsharBalance.secondsToTicks(90));
        doctor.method_6092(new class_1293(class_1294.field_5909,
                AnsharBalance.secondsToTicks(20), 1, false, true, true));
        broadcast(doctor, class_2561.method_43471("message.scp_049.failed_cure").method_27692(class_124.field_1079));
    }

    public static void scheduleOutbreak(class_1657 doctor) {
        if (doctor.method_5682() == null) {
            return;
        }
        // The delay is 90 plus a random offset from method_43048(61), in the units Anshar.waitRun
        // takes.
        int delay = 90 + doctor.method_59922().method_43048(61);
        Anshar.waitRun(doctor.method_5682(), () -> deliverOutbreak(doctor), delay);
    }

    /**
     * Role, game state and life are checked again because they may have changed during the delay,
     * and markOutbreakDelivered limits the report to a single delivery.
     */
    private static void deliverOutbreak(class_1657 doctor) {
        if (!(doctor instanceof class_3222 serverDoctor)) {
            return;
        }
        GameWorldComponent game = GameWorldComponent.KEY.get(doctor.method_37908());
        if (!game.isRole(doctor, WelberoRoles.Scp049) || game.getGameStatus() != GameWorldComponent.GameStatus.ACTIVE
                || !GameFunctions.isPlayerAliveAndSurvival(doctor)) {
            return;
        }
        Scp049Component component = Scp049Component.KEY.get(doctor);
        if (!component.markOutbreakDelivered()) {
            return;
        }
        class_3218 world = serverDoctor.method_51469();
        // Carriers use the same test as cure (killer features and not Kira), and must also be
        // alive in survival and not the doctor.
        List<class_3222> carriers = world.method_18766(player -> player != doctor
                && GameFunctions.isPlayerAliveAndSurvival(player) && game.canUseKillerFeatures(player)
                && !KiraService.isKira(player));
        if (carriers.isEmpty()) {
            doctor.method_7353(class_2561.method_43471("message.scp_049.outbreak_quiet").method_27692(class_124.field_1077), false);
            return;
        }
        // Nearest is chosen by method_5858, and orElseThrow cannot fire because an empty list
        // already returned above.
        class_3222 nearest = carriers.stream()
                .min(Comparator.comparingDouble(doctor::method_5858)).orElseThrow();
        // The distance band uses method_5739, not the method_5858 value used to pick the nearest
        // carrier.
        double distance = doctor.method_5739(nearest);
        doctor.method_7353(class_2561.method_43469("message.scp_049.outbreak",
                class_2561.method_43471(relativeDirectionKey(doctor, nearest)),
                class_2561.method_43471(distanceBandKey(distance))).method_27692(class_124.field_1077), false);
    }

    /**
     * Sorts the target into one of eight 45-degree sectors centred on the viewer's facing. For
     * example, with the viewer's yaw at 0 and the target at dx = -5, dz = 0, atan2(5, 0) gives 90,
     * which falls in the right sector.
     */
    public static String relativeDirectionKey(class_1657 viewer, class_1657 target) {
        double dx = target.method_23317() - viewer.method_23317();
        double dz = target.method_23321() - viewer.method_23321();
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float relative = class_3532.method_15393(targetYaw - viewer.method_36454());
        if (relative >= -22.5F && relative < 22.5F) return "direction.scp_049.front";
        if (relative >= 22.5F && relative < 67.5F) return "direction.scp_049.front_right";
        if (relative >= 67.5F && relative < 112.5F) return "direction.scp_049.right";
        if (relative >= 112.5F && relative < 157.5F) return "direction.scp_049.back_right";
        // The back sector covers both ends of the range, at 157.5 and above and below -157.5.
        if (relative >= 157.5F || relative < -157.5F) return "direction.scp_049.back";
        if (relative >= -157.5F && relative < -112.5F) return "direction.scp_049.back_left";
        if (relative >= -112.5F && relative < -67.5F) return "direction.scp_049.left";
        // The fallback covers the remaining sector, from -67.5 up to -22.5.
        return "direction.scp_049.front_left";
    }

    /**
     * Bounds are inclusive: 12.0 counts as near, 20 and 28.0 as mid, and anything above 28.0 as
     * far.
     */
    private static String distanceBandKey(double distance) {
        if (distance <= 12.0) {
            return "distance.scp_049.near";
        }
        if (distance <= 28.0) {
            return "distance.scp_049.mid";
        }
        return "distance.scp_049.far";
    }

    /**
     * Sends the message to every online player, the doctor included.
     */
    private static void broadcast(class_3222 source, class_2561 message) {
        for (class_3222 player : source.method_5682().method_3760().method_14571()) {
            player.method_7353(message, false);
        }
    }
}
