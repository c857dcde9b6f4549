package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharHooks;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeAbility;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_3222;

/**
 * 尸体交互规则层：食尸者食尸的距离、可见性和冷却约束。
 */
public final class AnsharBodyInteraction {

    private AnsharBodyInteraction() {
    }

    public static boolean consumeBody(class_3222 ghoul, class_1297 target) {
        if (!GamblerService.canUseAbility(ghoul, target)) return false;
        // The squared distance limit of 9.0 means a reach of 3 blocks. The target must also be in
        // the same world and in line of sight.
        if (target.method_37908() != ghoul.method_37908()
                || ghoul.method_5858(target) > 9.0
                || !ghoul.method_6057(target)) return false;
        BridgeWorld game = AnsharBridge.require().world(ghoul.method_37908());
        if (game.gameStatus() != BridgeGameStatus.ACTIVE) return false;
        if (!AnsharBridge.require().isPlayerBody(target) || !game.isRole(ghoul, AnsharRolesBridge.GHOUL)
                || !AnsharBridge.require().isPlayerAliveAndSurvival(ghoul)) return false;

        BridgeAbility abilities = AnsharBridge.require().ability(ghoul);
        // A body can be consumed only once. Bodies already marked as vultured are refused, and
        // this one is marked below.
        if (abilities.cooldown() > 0 || AnsharBridge.require().isBodyVultured(target)) return false;

        // Cooldown, knife cooldown and body marking all happen only after every check has passed,
        // so a refused attempt costs nothing.
        abilities.setCooldown(AnsharBalance.secondsToTicks(AnsharBalance.GHOUL_COOLDOWN_SECONDS));
        abilities.sync();
        ghoul.method_7357().method_7900(AnsharBridge.require().knife());
        AnsharBridge.require().markBodyVultured(target);
        // 60 ticks is 3 seconds of the effect at amplifier 0.
        ghoul.method_6092(new class_1293(class_1294.field_5904, 60, 0));
        AnsharHooks.recordSkillRelease(ghoul);
        return true;
    }

    public static boolean investigateBody(class_3222 president, class_1297 target) {
        return false;
    }
}
