/*
 * Runs a placed charge for the THUNDER_KING role. deploy pays 125 from the shop balance and arms
 * the DemolitionComponent. tick is called for each player with that component; it draws the fuse
 * effects, counts the fuse down and detonates. On detonation, qualifying players near the charge
 * are killed, eliminations are recorded in the component, and the kill count can end the game with
 * an independent win. All state between calls lives in the component, so tick only cleans up until
 * deploy has armed it.
 */
package net.welbero.anshar;

import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeShop;
import net.welbero.anshar.bridge.BridgeWinStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.DemolitionComponent;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3959;

public final class DemolitionService {
    private DemolitionService() {
    }

    public static boolean deploy(class_3222 player) {
        DemolitionComponent component = DemolitionComponent.KEY.get(player);
        BridgeShop shop = AnsharBridge.require().shop(player);
        // Refuses, with no charge taken, when a charge is already armed, method_24828 is false, or
        // the balance is below 125. A balance of 130 is left at 5.
        if (component.charge() != null || !player.method_24828() || shop.balance() < 125) {
            return false;
        }
        component.arm(player.method_19538());
        shop.addToBalance(-125);
        shop.sync();
        return true;
    }

    public static void tick(class_3222 player, DemolitionComponent component) {
        GameBridge bridge = AnsharBridge.get();
        if (bridge == null) {
            return;
        }
        BridgeWorld world = bridge.world(player.method_37908());
        boolean thunderKing = world.gameStatus() == BridgeGameStatus.ACTIVE
                && world.isRole(player, AnsharRolesBridge.THUNDER_KING);
        // A player who is still THUNDER_KING but cannot act loses only the armed charge and keeps
        // their kills. Losing the role, or the game not being ACTIVE, resets the kills as well.
        if (!thunderKing || !bridge.isPlayerAliveAndSurvival(player)
                || !GamblerService.canUseAbility(player, null) || GamblerService.isMeeting(player.method_51469())) {
            if (thunderKing) {
                if (component.charge() != null) {
                    component.disarm();
                }
            } else if (component.charge() != null || component.kills() > 0) {
                component.reset();
            }
            return;
        }
        class_243 charge = component.charge();
        if (charge == null) {
            return;
        }
        if (!component.inChargeWorld()) {
            component.disarm();
            return;
        }
        class_3218 world2 = player.method_51469();
        // Every 5 fuse ticks this draws 24 particles spaced pi/12 apart, which makes a full circle
        // of radius 2.5 around the charge.
        if (component.fuse() % 5 == 0) {
            for (int i = 0; i < 24; i++) {
                double angle = i * Math.PI / 12.0;
                world2.method_14199(class_2398.field_11240, charge.field_1352 + Math.cos(angle) * 2.5,
                        charge.field_1351 + 0.12, charge.field_1350 + Math.sin(angle) * 2.5, 1, 0, 0, 0, 0);
            }
        }
        if (component.fuse() % 20 == 0) {
            world2.method_43128(null, charge.field_1352, charge.field_1351, charge.field_1350,
                    (class_3414) class_3417.field_15204.comp_349(), class_3419.field_15248, 1f, 1.4f);
        }
        // The effects above use the fuse value from before this decrement. Detonation happens on
        // the tick the fuse drops to zero or below.
        component.tickFuse();
        if (component.fuse() > 0) {
            return;
        }
        // Disarming first stops later ticks from setting off the same charge again.
        component.disarm();
        world2.method_43128(null, charge.field_1352, charge.field_1351, charge.field_1350,
                bridge.grenadeExplodeSound(), class_3419.field_15248, 2f, 1f);
        world2.method_14199(class_2398.field_11236, charge.field_1352, charge.field_1351 + 0.2,
                charge.field_1350, 1, 0, 0, 0, 0);
        List<class_3222> targets = world2.method_18766(candidate -> {
            if (!bridge.isPlayerAliveAndSurvival(candidate)
                    || candidate.method_19538().method_1025(charge) > 6.25) {
                return false;
            }
            if (!GamblerService.canUseAbility(player, candidate)) {
                return false;
            }
            if (AnsharHooks.isFrozen(candidate)) {
                return false;
            }
            // The ray runs from 0.2 above the charge to the candidate's method_33571, with the
            // owner passed as context. A candidate counts only if the result type is field_1333.
            class_239 hit = world2.method_17742(new class_3959(
                    charge.method_1031(0, 0.2, 0), candidate.method_33571(),
                    class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            return hit.method_17783() == class_239.class_240.field_1333;
        });
        // The owner can be caught in their own blast and is killed before anyone else.
        if (targets.contains(player)) {
            bridge.killPlayer(player, true, player, AnsharIds.HOMEMADE_BLAST);
        }
        for (class_3222 target : targets) {
            // If the self-kill or an earlier kill ended the game, the remaining targets are
            // spared.
            if (target == player || world.gameStatus() != BridgeGameStatus.ACTIVE) {
                continue;
            }
            bridge.killPlayer(target, true, player, AnsharIds.HOMEMADE_BLAST);
            if (bridge.isPlayerEliminated(target)) {
                component.record(target.method_5667());
            }
        }
        // The progress message and win check run only if the owner survived the blast. For
        // example, one recorded elimination shows 1 of 2.
        if (!bridge.isPlayerAliveAndSurvival(player)) {
            return;
        }
        player.method_7353(class_2561.method_43469("tip.thunder.progress", component.kills(), 2), false);
        if (component.canWin()) {
            AnsharWinLogic.finishIndependent(world2, new AnsharWinLogic.IndependentWin(
                    AnsharWinLogic.Kind.THUNDER_KING, player, BridgeWinStatus.LOOSE_END));
        }
    }
}
