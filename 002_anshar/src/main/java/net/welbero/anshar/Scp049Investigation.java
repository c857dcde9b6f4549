/*
 * Implements SCP-049's mark-then-cure action, the one-hit shield it grants, and the hints about
 * where the nearest killer-capable player is. handleAction checks a client request and then either
 * cures a target already marked, through cure, or places a new mark. Marks, cures and outbreak
 * state live in the doctor's Scp049Component; the shield lives in the target's component and is
 * spent by absorbHit. initRole resets that state and calls scheduleOutbreak, whose delayed
 * deliverOutbreak and the per-world announce both end in tellNearest, which turns the nearest
 * candidate into a bearing key and a distance-band key.
 */
package net.welbero.anshar;

import java.util.Comparator;
import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharBridgeUtil;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeMood;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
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

/**
 * SCP-049 marks a survivor and can later cure that survivor into a one-hit shield. Some time
 * after the role starts, the doctor is told the rough direction and distance of the nearest
 * other player who can use killer features.
 */
public final class Scp049Investigation {
    private Scp049Investigation() {
    }

    public static void initRole(class_1657 player) {
        // The component is reset before the outbreak is scheduled, so marks, cures and the
        // delivered flag from an earlier holding of the role cannot block the new hint or leave a
        // stale mark.
        Scp049Component.KEY.get(player).reset();
        // Removes every gun from the inventory.
        player.method_31548().method_29280(
                stack -> AnsharBridge.require().isGun(stack), Integer.MAX_VALUE, player.method_31548());
        scheduleOutbreak(player);
    }

    /** Returns whether the action marked or cured a target. */
    public static boolean handleAction(class_3222 player, Scp049C2SPacket payload) {
        // The gambler check runs before anything else and gets the raw target UUID from the
        // payload, so a refusal there ends the action before the target is even looked up.
        if (!GamblerService.canUseTargetedAbility(player, payload.target())) {
            return false;
        }
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE
                || AnsharHooks.isFrozen(player)
                || !game.isRole(player, AnsharRolesBridge.SCP_049)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
            return false;
        }
        // The packet carries only a UUID. A player who has left gives null, which is rejected in
        // the check below together with self-targets, other worlds, dead targets, targets out of
        // range and targets out of sight.
        class_3222 target = player.method_5682().method_3760().method_14602(payload.target());
        if (target == null
                || target == player
                || target.method_37908() != player.method_37908()
                || !AnsharBridge.require().isPlayerAliveAndSurvival(target)
                || player.method_5858(target) > AnsharBalance.SCP_049_MARK_RANGE
                    * AnsharBalance.SCP_049_MARK_RANGE
                || !player.method_6057(target)) {
            player.method_7353(class_2561.method_43471("tip.scp_049.invalid_target"), true);
            return false;
        }
        // The investigation hook runs before any mark or cure. Round status and both players'
        // alive state are tested again afterwards, so if anything during the hook ended the round
        // or removed either player, nothing is marked or cured.
        AnsharHooks.handleInvestigation(player, target, "scp");
        if (game.gameStatus() != BridgeGameStatus.ACTIVE
                || !AnsharBridge.require().isPlayerAliveAndSurvival(player)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(target)) {
            return false;
        }

        Scp049Component component = Scp049Component.KEY.get(player);
        // A target the doctor already marks is a cure attempt, which needs the separate cure
        // range. Any other target is a new mark.
        if (component.isMarked(target.method_5667())) {
            if (player.method_5858(target)
                    > AnsharBalance.SCP_049_CURE_RANGE * AnsharBalance.SCP_049_CURE_RANGE) {
                player.method_7353(class_2561.method_43471("tip.scp_049.cure_too_far"), true);
                return false;
            }
            return cure(player, target, game, component);
        }

        // Only one tracked target is allowed at a time, so a second target is refused until the
        // current mark is cured or cleared.
        if (component.hasMarkedTarget()) {
            player.method_7353(class_2561.method_43471("tip.scp_049.already_tracking"), true);
            return false;
        }
        if (component.getMarkCooldownTicks() > 0) {
            // Rounds remaining ticks up to whole seconds: 21 ticks gives (21 + 19) / 20 = 2, and
            // 20 ticks gives 39 / 20 = 1.
            int seconds = (component.getMarkCooldownTicks() + 19) / 20;
            player.method_7353(class_2561.method_43469("tip.scp_049.mark_cooldown", seconds), true);
            return false;
        }
        // Both the mark's duration and its cooldown are converted from seconds to ticks here. A
        // false result from the component ends the action without a message.
        if (!component.mark(target.method_5667(),
                AnsharBalance.secondsToTicks(AnsharBalance.SCP_049_MARK_DURATION_SECONDS),
                AnsharBalance.secondsToTicks(AnsharBalance.SCP_049_MARK_COOLDOWN_SECONDS))) {
            return false;
        }
        AnsharHooks.recordSkillRelease(player);
        player.method_6092(new class_1293(class_1294.field_5904, 100, 0));
        player.method_7353(class_2561.method_43471("tip.scp_049.marked"), true);
        target.method_7353(class_2561.method_43471("tip.scp_049.observed")
                .method_27692(class_124.field_1063), true);
        return true;
    }

    private static boolean cure(class_3222 player, class_3222 target,
                             BridgeWorld game, Scp049Component component) {
        // The shield is granted on the target's own component. If the target already has one, the
        // cure fails and the doctor's cure count is left unchanged.
        if (!Scp049Component.KEY.get(target).grantShield()) {
            player.method_7353(class_2561.method_43471("tip.scp_049.shield_exists"), true);
            return false;
        }
        component.recordSuccessfulCure(target.method_5667());
        AnsharHooks.recordSkillRelease(player);
        BridgeMood mood = AnsharBridge.require().mood(player);
        // Mood rises by 0.20 and is capped at 1.0, so 0.9 becomes 1.0 and not 1.1.
        mood.setMood(Math.min(1.0F, mood.mood() + 0.20F));
        player.method_6092(new class_1293(class_1294.field_5904, 60, 0));
        player.method_7353(class_2561.method_43469("tip.scp_049.cure_success",
                component.getSuccessfulCures()), true);
        target.method_7353(class_2561.method_43471("tip.scp_049.shield_granted"), false);
        return true;
    }

    /**
     * Consumes the target's shield during an active round, unless the hit is an authorized
     * elimination or comes from Springtrap. Returns whether the hit was absorbed.
     */
    public static boolean absorbHit(class_1657 target, class_1657 attacker) {
        // get is used, not require, so a missing bridge just means the hit is not absorbed.
        GameBridge game = AnsharBridge.get();
        if (game == null || target.method_37908().field_9236
                || game.world(target.method_37908()).gameStatus() != BridgeGameStatus.ACTIVE
                || !game.isPlayerAliveAndSurvival(target)
                || GamblerService.isAuthorizedElimination(target, attacker)
                || (attacker != null && attacker != target && SpringtrapService.isSpringtrap(attacker))) {
            return false;
        }
        // consumeShield reports whether a shield was there. Without one the hit passes through and
        // no message is shown.
        if (!Scp049Component.KEY.get(target).consumeShield()) {
            return false;
        }
        target.method_7353(class_2561.method_43471("tip.scp_049.shield_broken"), true);
        return true;
    }

    public static void scheduleOutbreak(class_1657 player) {
        if (player.method_5682() == null) return;
        // 35 to 55 seconds.
        int delaySeconds = 35 + player.method_59922().method_43048(21);
        // The lambda keeps a reference to the player object, so deliverOutbreak checks role, round
        // status and life again when it fires instead of trusting the state at scheduling time.
        AnsharBridgeUtil.scheduleSeconds(player.method_5682(), () -> deliverOutbreak(player), delaySeconds);
    }

    private static void deliverOutbreak(class_1657 player) {
        // Only server players get the hint; any other player instance does nothing.
        if (!(player instanceof class_3222 doctor)) return;
        BridgeWorld game = AnsharBridge.require().world(player.method_37908());
        if (!game.isRole(player, AnsharRolesBridge.SCP_049)
                || game.gameStatus() != BridgeGameStatus.ACTIVE
                || !AnsharBridge.require().isPlayerAliveAndSurvival(player)) {
            return;
        }
        Scp049Component component = Scp049Component.KEY.get(player);
        // The delivered flag makes the scheduled hint fire at most once until the component is
        // reset. announce does not check this flag, so it can repeat the hint.
        if (!component.markOutbreakDelivered()) return;
        tellNearest(doctor, game);
    }

    /** Nothing to register: the action arrives as a payload or a skill, and the hint is scheduled per role start. */
    public static void initialize() {
    }

    /** When a meeting ends, every living doctor hears the bearing of the nearest killer again. */
    public static void announce(class_3218 world) {
        GameBridge bridge = AnsharBridge.get();
        if (bridge == null) return;
        BridgeWorld game = bridge.world(world);
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) return;
        for (class_3222 doctor : world.method_18456()) {
            if (game.isRole(doctor, AnsharRolesBridge.SCP_049) && bridge.isPlayerAliveAndSurvival(doctor)) {
                tellNearest(doctor, game);
            }
        }
    }

    /** Drops the doctor's marks, cures and outbreak state when the role is taken away. */
    public static void clearOwner(class_3222 player) {
        Scp049Component.KEY.get(player).reset();
    }

    /**
     * Candidates are every other alive survival player in the doctor's world who can use killer
     * features and is not Kira. With none, the doctor gets the quiet message instead.
     */
    private static void tellNearest(class_3222 doctor, BridgeWorld game) {
        class_3218 world = doctor.method_51469();
        List<class_3222> candidates = world.method_18766(entity ->
                entity != doctor
                        && AnsharBridge.require().isPlayerAliveAndSurvival(entity)
                        && game.canUseKillerFeatures(entity)
                        && !AnsharHooks.isKira(entity));
        if (candidates.isEmpty()) {
            doctor.method_7353(class_2561.method_43471("message.scp_049.outbreak_quiet")
                    .method_27692(class_124.field_1077), false);
            return;
        }

        // The nearest is picked by squared distance. orElseThrow cannot throw here, because an
        // empty list has already returned. The distance band uses the unsquared distance.
        class_3222 nearest = candidates.stream()
                .min(Comparator.comparingDouble(doctor::method_5858))
                .orElseThrow();
        double distance = doctor.method_5739(nearest);
        String direction = relativeDirectionKey(doctor, nearest);
        String range = distanceBandKey(distance);
        class_2561 message = class_2561.method_43469("message.scp_049.outbreak",
                class_2561.method_43471(direction), class_2561.method_43471(range))
                .method_27692(class_124.field_1077);
        doctor.method_7353(message, false);
    }

    public static String relativeDirectionKey(class_1657 observer, class_1657 target) {
        double deltaX = target.method_23317() - observer.method_23317();
        double deltaZ = target.method_23321() - observer.method_23321();
        // The bearing from atan2(-dx, dz), in degrees, minus the observer's own angle gives a
        // viewer-relative angle. For example, with that angle at 0, a target straight along +Z
        // gives 0 (front), and one along -X gives atan2(5, 0) = 90 (right).
        float viewerRelative = (float) Math.toDegrees(Math.atan2(-deltaX, deltaZ)) - observer.method_36454();
        float angle = class_3532.method_15393(viewerRelative);
        // The wrapped angle is split into eight 45-degree sectors centred on 0, ±45, ±90, ±135 and
        // 180. Whatever the seven checks miss, from -67.5 up to -22.5, falls through to
        // front_left.
        if (angle >= -22.5F && angle < 22.5F) return "direction.scp_049.front";
        if (angle >= 22.5F && angle < 67.5F) return "direction.scp_049.front_right";
        if (angle >= 67.5F && angle < 112.5F) return "direction.scp_049.right";
        if (angle >= 112.5F && angle < 157.5F) return "direction.scp_049.back_right";
        if (angle >= 157.5F || angle < -157.5F) return "direction.scp_049.back";
        if (angle >= -157.5F && angle < -112.5F) return "direction.scp_049.back_left";
        if (angle >= -112.5F && angle < -67.5F) return "direction.scp_049.left";
        return "direction.scp_049.front_left";
    }

    private static String distanceBandKey(double distance) {
        // The bounds are inclusive: 12.0 is near, 12.1 is mid, 28.0 is mid and 30 is far.
        if (distance <= 12.0) return "distance.scp_049.near";
        if (distance <= 28.0) return "distance.scp_049.mid";
        return "distance.scp_049.far";
    }

    private static void broadcast(class_3222 source, class_2561 message) {
        for (class_3222 recipient : source.method_5682().method_3760().method_14571()) {
            recipient.method_7353(message, false);
        }
    }
}
