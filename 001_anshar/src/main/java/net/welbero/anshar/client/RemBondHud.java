/*
 * Draws a wrapped bond message in the bottom-left of the HUD for players holding the Subaru or Rem
 * role. The callback runs on every HUD frame and returns early unless a player, world and bridge
 * exist and the game is ACTIVE or STARTING. It also needs the player to have one of the two roles
 * and RemComponent to report a non-empty partner name.
 */
package net.welbero.anshar.client;

import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.BridgeWorld;
import net.welbero.anshar.component.RemComponent;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5481;

/** Compact partner-bond prompt shown to the Subaru and Rem roles. */
public final class RemBondHud {
    public static void initialize() {
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            // Also skips when client option field_1842 is set; AnsharBridge.get is checked before
            // require is called.
            if (client.field_1724 == null || client.field_1687 == null
                    || client.field_1690.field_1842
                    || AnsharBridge.get() == null) {
                return;
            }
            BridgeWorld game = AnsharBridge.require().world(client.field_1687);
            if (game.gameStatus() != BridgeGameStatus.ACTIVE && game.gameStatus() != BridgeGameStatus.STARTING) {
                return;
            }
            boolean subaru = game.isRole(client.field_1724, AnsharRolesBridge.SUBARU);
            if (!subaru && !game.isRole(client.field_1724, AnsharRolesBridge.REM)) {
                return;
            }
            String partner = RemComponent.KEY.get(client.field_1724).getBondPartnerName();
            if (partner.isEmpty()) {
                return;
            }
            // Subaru sees the rem key and Rem sees the subaru key, each filled in with the partner
            // name.
            class_2561 message = class_2561.method_43469(subaru ? "hud.anshar.bond.rem"
                    : "hud.anshar.bond.subaru", partner);
            // The wrap width is a third of the screen width, at least 80; a 960-wide screen wraps
            // at 320.
            List<class_5481> lines = client.field_1772.method_1728(message,
                    Math.max(80, context.method_51421() / 3));
            // Lines are 11 pixels apart and stacked upward from 8 pixels above the bottom; 2 lines
            // on a 480-high screen start at 450.
            int top = context.method_51443() - 8 - lines.size() * 11;
            for (class_5481 line : lines) {
                // Each line gets a translucent backing from x 4 to its text width + 12, which
                // leaves 4 pixels on each side of text drawn at x 8.
                context.method_25294(4, top - 2, client.field_1772.method_30880(line) + 12,
                        top + 10, 0xA0181818);
                context.method_35720(client.field_1772, line, 8, top, 0xFF92E6CA);
                top += 11;
            }
        });
    }
}
