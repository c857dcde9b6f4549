/*
 * Equips bandits with the bridge's revolver and crowbar. On a bandit's revolver shot during an
 * active game, it sends the private release visual and may make the bandit drop the gun.
 */
package net.welbero.anshar;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class BanditService {
    private BanditService() {
    }

    /**
     * Bandit status comes from the role string SubaruIfService reports.
     */
    public static boolean isBandit(class_1657 player) {
        return SubaruIfService.role(player).equals("bandit");
    }

    public static void equip(class_3222 player) {
        GameBridge bridge = AnsharBridge.require();
        // An item is given only when method_7379 reports the inventory lacks a matching stack, so
        // repeat calls do not stack duplicates.
        if (!player.method_31548().method_7379(bridge.revolver().method_7854())) {
            player.method_7270(bridge.revolver().method_7854());
        }
        if (!player.method_31548().method_7379(bridge.crowbar().method_7854())) {
            player.method_7270(bridge.crowbar().method_7854());
        }
    }

    public static void fired(class_3222 player) {
        GameBridge bridge = AnsharBridge.require();
        if (!isBandit(player) || bridge.world(player.method_37908()).gameStatus() != BridgeGameStatus.ACTIVE
                || !player.method_6047().method_31574(bridge.revolver())) return;
        AbilityVisuals.privateRelease(player);
        // bandit_drop_chance acts as a percent: with 25, a scaled roll of 40 returns early and 10
        // goes on to drop.
        if (player.method_59922().method_43058() * 100.0 >= AnsharNumericConfig.value("bandit_drop_chance")) return;
        // One item is split off the held stack and thrown; the inventory is then marked changed
        // and the player is told.
        class_1542 dropped = player.method_7329(player.method_6047().method_7971(1), false, true);
        if (dropped != null) dropped.method_6982(20);
        player.method_31548().method_5431();
        player.method_7353(class_2561.method_43471("message.anshar.bandit.dropped"), true);
    }
}
