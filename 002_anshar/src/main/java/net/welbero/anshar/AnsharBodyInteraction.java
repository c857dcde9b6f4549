/*
 * Gates two actions a player can take on a body. Each returns false when a check fails and true
 * once the action is taken. consumeBody checks, in turn, gambler permission, the target's
 * placement, game state, role, alive-survival state, cooldown and the vultured flag, then commits
 * the cooldown, marks the body and applies an effect. investigateBody checks the President's state
 * and reach; if the body was already investigated it only shows a notice, otherwise it spends a
 * 30-second cooldown, marks the body and decides the outcome. Both work on per-player ability
 * state and per-body flags held behind AnsharBridge.require().
 */
package net.welbero.anshar;

import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.PresidentComponent;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * 尸体交互规则层：食尸者食尸的距离、可见性和冷却约束；总统调查尸体。
 */
public final class AnsharBodyInteraction {

    private AnsharBodyInteraction() {
    }

    public static boolean consumeBody(class_3222 ghoul, class_1297 target) {
        // Gambler rules come first, before any bridge lookup, so a blocked ghoul is refused
        // whatever the game state.
        if (!GamblerService.canUseAbility(ghoul, target)) return false;
        // Rejects a target in another method_37908, one whose method_5858 exceeds 9.0, or one
        // failing method_6057; a value of exactly 9.0 still passes.
        if (target.method_37908() != ghoul.method_37908()
                || ghoul.method_5858(target) > 9.0
                || !ghoul.method_6057(target)) return false;
        BridgeWorld game = AnsharBridge.require().world(ghoul.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) return false;
        // Only a player body qualifies, and only a ghoul alive in survival may consume it.
        if (!AnsharBridge.require().isPlayerBody(target) || !game.isRole(ghoul, AnsharRolesBridge.GHOUL)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(ghoul)) return false;

        BridgeAbility abilities = AnsharBridge.require().ability(ghoul);
        // A body already marked vultured is refused, so each body is consumed at most once.
        if (abilities.cooldown() > 0 || AnsharBridge.require().isBodyVultured(target)) return false;

        // The cooldown is set and synced before the body is marked, so every successful path
        // leaves the ghoul on cooldown.
        abilities.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.GHOUL_COOLDOWN_SECONDS));
        abilities.sync();
        ghoul.method_7357().method_7900(AnsharBridge.require().knife());
        AnsharBridge.require().markBodyVultured(target);
        // Applies class_1294.field_5904 for 60 ticks at amplifier 0, which is 3 seconds at 20
        // ticks per second.
        ghoul.method_6092(new class_1293(class_1294.field_5904, 60, 0));
        AnsharHooks.recordSkillRelease(ghoul);
        return true;
    }

    /**
     * The wathe receiver's investigation through the bridge: once per body, within the President's
     * box grown by 10 blocks, the cooldown committed before the outcome; the body counts for sure
     * when its owner holds a relic, otherwise with a 50% roll.
     */
    public static boolean investigateBody(class_3222 president, class_1297 target) {
        GameBridge bridge = AnsharBridge.require();
        BridgeWorld game = bridge.world(president.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE || !bridge.isPlayerBody(target) || !game.isRole(president, AnsharRolesBridge.PRESIDENT)
                || !bridge.isPlayerAliveAndSurvival(president) || !president.method_5829().method_1014(10.0).method_994(target.method_5829())) return false;
        BridgeAbility abilities = bridge.ability(president);
        if (abilities.cooldown() > 0) return false;
        // The cooldown was checked above but is not spent here, so the President can try another
        // body straight away; true is returned because the press was handled.
        if (bridge.isBodyInvestigated(target)) {
            president.method_7353(class_2561.method_43471("hud.president.already_investigated"), true);
            return true;
        }
        // The cooldown is committed before the outcome is known, so a missing owner or a failed
        // roll still costs 30 seconds.
        abilities.setCooldown(AnsharBalance.secondsToTicks(30));
        abilities.sync();
        bridge.markBodyInvestigated(target);
        UUID ownerId = bridge.bodyOwner(target);
        // The owner is looked up by UUID in the President's own world; a null id, or an owner not
        // in that world, leads to the error tip.
        class_1657 owner = ownerId == null ? null : president.method_37908().method_18470(ownerId);
        if (owner == null) {
            president.method_7353(class_2561.method_43471("tip.president.found_error"), true);
        } else if (PresidentComponent.KEY.get(owner).haveBodies || president.method_59922().method_43057() < 0.5f) {
            PresidentComponent state = PresidentComponent.KEY.get(president);
            // The count is kept on the President's own component, and the new total goes into the
            // tip.
            state.addBody();
            president.method_7353(class_2561.method_43469("tip.president.bodies_found", state.bodies), true);
        } else {
            president.method_7353(class_2561.method_43471("tip.president.no_bodies_found"), true);
        }
        return true;
    }
}
