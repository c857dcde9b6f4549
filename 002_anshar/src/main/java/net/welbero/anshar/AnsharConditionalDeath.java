/*
 * Moves a player's conditional-death counter forward and kills the player through the bridge once
 * it reaches the threshold. tick must be called repeatedly; if the player is eliminated or not
 * alive it resets the component, so progress never carries past a death. triggerNow may also be
 * called directly and always resets afterwards.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.component.ConditionalDeathComponent;
import net.minecraft.class_1657;
import net.minecraft.class_3222;

/**
 * 条件死亡规则层：提供统一的累计推进和死亡触发逻辑。
 */
public final class AnsharConditionalDeath {

    private AnsharConditionalDeath() {
    }

    public static boolean tick(class_3222 player, ConditionalDeathComponent comp) {
        if (player == null || comp == null || !comp.isActive()) {
            return false;
        }
        if (AnsharBridge.require().isPlayerEliminated(player)
                || !player.method_5805()) {
            comp.reset();
            return false;
        }

        comp.advance();
        if (comp.getActiveTicks() >= comp.getThresholdTicks()) {
            triggerNow(player, comp);
            return true;
        }
        return false;
    }

    public static void triggerNow(class_3222 player, ConditionalDeathComponent comp) {
        // The killer is found by UUID in the server's player list; with no UUID, no server or an
        // absent player, the killer is null.
        class_1657 killer = comp.getKillerUuid() != null
                ? (player.method_5682() != null
                    ? player.method_5682().method_3760().method_14602(comp.getKillerUuid())
                    : null)
                : null;
        AnsharBridge.require().killPlayer(player, true, killer, comp.getDeathReason());
        comp.reset();
    }

}
