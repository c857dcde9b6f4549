/*
 * Drives a marking ability. mark picks one target and stores it in the hunter's
 * SerialKillerComponent, visibleMark decides whether a viewer sees that mark on a player, and
 * onKill pays a reward for a claimed victim, then schedules a delayed cooldown step. mark and
 * onKill call AnsharBridge.require, while visibleMark returns false when AnsharBridge.get gives
 * null.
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
        // Only a live SERIAL_KILLER in an ACTIVE game, outside a Gambler meeting, may mark;
        // otherwise the stored target is left as it was.
        if (!game.isRole(hunter, AnsharRolesBridge.SERIAL_KILLER)
                || game.gameStatus() != BridgeGameStatus.ACTIVE || !bridge.isPlayerAliveAndSurvival(hunter)
                || GamblerService.isMeeting(hunter.method_51469()))
            return false;
        // Candidates exclude the hunter, dead or roleless players, anyone canUseKillerFeatures
        // accepts, and anyone invisible by either check or refused by canUseAbility; they must
        // also pass the 144 and .95 thresholds, and the one with the smallest method_5858 value
        // wins.
        class_3222 target = hunter.method_51469().method_18766(player -> player != hunter
                && bridge.isPlayerAliveAndSurvival(player)
                && game.getRole(player) != null
                && !game.canUseKillerFeatures(player) && hunter.method_5858(player) <= 144 && hunter.method_6057(player)
                && !player.method_5767()
                && !GamblerWorldComponent.KEY.get(player.method_37908()).isTrulyInvisible(player.method_5667())
                && GamblerService.canUseAbility(hunter, player)
                && hunter.method_5828(1).method_1026(player.method_33571().method_1020(hunter.method_33571())
                                .method_1029()) >= .95)
                .stream().min(Comparator.comparingDouble(hunter::method_5858)).orElse(null);
        if (target == null)
            return false;
        // A new mark replaces any earlier target.
        SerialKillerComponent.KEY.get(hunter).setTarget(target.method_5667());
        hunter.method_7353(class_2561.method_43469(
                "tip.serial_killer.marked", target.method_5476(), 15), true);
        target.method_7353(class_2561.method_43469("tip.serial_killer.warning", 15), true);
        return true;
    }

    public static boolean visibleMark(class_1657 viewer, class_1657 target) {
        var bridge = AnsharBridge.get();
        // Every check must hold; the caretaker test is skipped when that role is unregistered
        // (null), and only the player that SerialKillerComponent matches can show the mark.
        return bridge != null && viewer != null && target != null
                && bridge.world(viewer.method_37908()).isRole(viewer, AnsharRolesBridge.SERIAL_KILLER)
                && !bridge.world(target.method_37908()).isRole(target, AnsharRolesBridge.BUCKSHOT_GAMBLER)
                && !bridge.world(target.method_37908()).isRole(target, AnsharRolesBridge.MAGICIAN)
                && (AnsharRolesBridge.TATTLETAIL_CARETAKER == null || !bridge.world(target.method_37908())
                        .isRole(target, AnsharRolesBridge.TATTLETAIL_CARETAKER))
                && SerialKillerComponent.KEY.get(viewer).matches(target)
                && !target.method_5767()
                && !GamblerWorldComponent.KEY.get(target.method_37908()).isTrulyInvisible(target.method_5667())
                && bridge.isPlayerAliveAndSurvival(target) && viewer.method_5858(target) <= 144 && viewer.method_6057(target);
    }

    public static void onKill(class_1657 victim, class_1657 killer) {
        var bridge = AnsharBridge.require();
        // claim is tested last, so by short-circuit it runs only after every other condition
        // passes, and a rejected claim ends the method without paying.
        if (!(killer instanceof class_3222 hunter) || victim == killer || victim == null
                || !bridge.world(hunter.method_37908()).isRole(hunter, AnsharRolesBridge.SERIAL_KILLER)
                || !bridge.isPlayerAliveAndSurvival(hunter) || !bridge.isPlayerEliminated(victim)
                || GamblerService.isAuthorizedElimination(victim, killer)
                || !SerialKillerComponent.KEY.get(hunter).claim(victim)) return;
        // Whatever AnsharBalance holds, the reward is clamped to 0..40 and the cooldown is floored
        // at 25 seconds: a reward of 60 pays 40, and a cooldown of 10 becomes 25.
        int reward = Math.max(0, Math.min(40, AnsharBalance.SERIAL_KILL_REWARD));
        int cooldown = Math.max(25, AnsharBalance.SERIAL_KNIFE_COOLDOWN_SECONDS);
        bridge.shop(hunter).addToBalance(reward);
        bridge.shop(hunter).sync();
        hunter.method_7353(class_2561.method_43469("tip.serial_killer.reward", reward, cooldown), true);
        // Status, role and alive checks are repeated when the delayed task runs, so a hunter whose
        // state changed meanwhile gets no cooldown step.
        AnsharBridgeUtil.scheduleSeconds(hunter.method_5682(), () -> {
            if (bridge.world(hunter.method_37908()).gameStatus() == BridgeGameStatus.ACTIVE
                    && bridge.world(hunter.method_37908()).isRole(hunter, AnsharRolesBridge.SERIAL_KILLER)
                    && bridge.isPlayerAliveAndSurvival(hunter))
                hunter.method_7357().method_7906(bridge.knife(), AnsharBalance.secondsToTicks(cooldown));
        }, 0.05f);
    }
}
