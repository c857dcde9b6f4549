/*
 * Serial-killer marking. mark picks the nearest eligible player and stores their UUID in the
 * hunter's SerialKillerComponent. visibleMark decides whether that stored target is shown to the
 * hunter. onKill pays the hunter and schedules a knife cooldown after a qualifying kill. mark and
 * visibleMark share the squared-distance limit of 144 and the method_6057 test.
 */
package net.welbero.anshar;

import java.util.Comparator;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharBridgeUtil;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.component.SerialKillerComponent;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class MarkHunterService {
    private MarkHunterService() {}

    public static boolean mark(class_3222 hunter) {
        var bridge = AnsharBridge.require();
        var game = bridge.world(hunter.method_37908());
        // Only a living serial killer in an active game, outside a gambler meeting, can mark;
        // otherwise nothing is stored and false is returned.
        if (!game.isRole(hunter, AnsharRolesBridge.SERIAL_KILLER)
                || game.gameStatus() != BridgeGameStatus.ACTIVE
                || !bridge.isPlayerAliveAndSurvival(hunter)
                || GamblerService.isMeeting(hunter.method_51469())) {
            return false;
        }
        // Candidates must be other living players with a role who cannot use killer features. They
        // must lie within squared distance 144, pass method_6057, and be neither method_5767 nor
        // truly invisible. canUseAbility must allow them, and the final product must reach 0.95.
        // The nearest by the same distance measure wins.
        class_3222 target = hunter.method_51469().method_18766(p -> p != hunter
                        && bridge.isPlayerAliveAndSurvival(p)
                        && game.getRole(p) != null && !game.canUseKillerFeatures(p)
                        && hunter.method_5858(p) <= 12 * 12 && hunter.method_6057(p)
                        && !p.method_5767()
                        && !GamblerWorldComponent.KEY.get(p.method_37908())
                        .isTrulyInvisible(p.method_5667())
                        && GamblerService.canUseAbility(hunter, p)
                        && hunter.method_5828(1.0F).method_1026(
                        p.method_33571().method_1020(hunter.method_33571()).method_1029()) >= 0.95)
                .stream().min(Comparator.comparingDouble(hunter::method_5858)).orElse(null);
        if (target == null) return false;
        SerialKillerComponent.KEY.get(hunter).setTarget(target.method_5667());
        hunter.method_7353(class_2561.method_43469("tip.serial_killer.marked", target.method_5476(), 15), true);
        target.method_7353(class_2561.method_43469("tip.serial_killer.warning", 15), true);
        return true;
    }

    public static boolean visibleMark(class_1657 viewer, class_1657 target) {
        // Uses the nullable bridge lookup, so a missing bridge or a null player hides the mark
        // instead of failing.
        var bridge = AnsharBridge.get();
        // Targets holding the gambler, magician or caretaker role never show a mark, even when
        // they match the stored target.
        return bridge != null && viewer != null && target != null
                && bridge.world(viewer.method_37908()).isRole(viewer, AnsharRolesBridge.SERIAL_KILLER)
                && !bridge.world(target.method_37908()).isRole(target, AnsharRolesBridge.BUCKSHOT_GAMBLER)
                && !bridge.world(target.method_37908()).isRole(target, AnsharRolesBridge.MAGICIAN)
                && !bridge.world(target.method_37908()).isRole(target, AnsharRolesBridge.TATTLETAIL_CARETAKER)
                && SerialKillerComponent.KEY.get(viewer).matches(target)
                && !target.method_5767()
                && !GamblerWorldComponent.KEY.get(target.method_37908())
                .isTrulyInvisible(target.method_5667())
                && bridge.isPlayerAliveAndSurvival(target)
                && viewer.method_5858(target) <= 12 * 12 && viewer.method_6057(target);
    }

    public static void onKill(class_1657 victim, class_1657 killer) {
        var bridge = AnsharBridge.require();
        // A payout needs a living serial-killer killer and a different, now-eliminated victim. The
        // kill must also not be authorized by the gambler rules.
        if (!(killer instanceof class_3222 hunter) || victim == killer || victim == null
                || !bridge.world(hunter.method_37908()).isRole(hunter, AnsharRolesBridge.SERIAL_KILLER)
                || !bridge.isPlayerAliveAndSurvival(hunter)
                || !bridge.isPlayerEliminated(victim)
                || GamblerService.isAuthorizedElimination(victim, killer))
            return;
        // claim decides whether this victim pays out; when it refuses, nothing is granted.
        if (!SerialKillerComponent.KEY.get(hunter).claim(victim)) return;
        // The reward is clamped to 0..40 and the cooldown raised to at least 25 seconds, so a
        // configured 20 becomes 25. Both values appear in the hunter's tip.
        int reward = Math.max(0, Math.min(40, AnsharBalance.SERIAL_KILL_REWARD));
        int cooldown = Math.max(25, AnsharBalance.SERIAL_KNIFE_COOLDOWN_SECONDS);
        bridge.shop(hunter).addToBalance(reward);
        bridge.shop(hunter).sync();
        hunter.method_7353(class_2561.method_43469("tip.serial_killer.reward", reward, cooldown), true);
        // A task 0.05 seconds later applies the knife cooldown. It re-checks game status, role and
        // life, since these may change before it runs.
        AnsharBridgeUtil.scheduleSeconds(hunter.method_5682(), () -> {
            if (bridge.world(hunter.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                    && bridge.world(hunter.method_37908()).isRole(hunter, AnsharRolesBridge.SERIAL_KILLER)
                    && bridge.isPlayerAliveAndSurvival(hunter)) {
                hunter.method_7357().method_7906(bridge.knife(), AnsharBalance.secondsToTicks(cooldown));
            }
        }, 0.05F);
    }
}
