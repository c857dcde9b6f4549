/*
 * Registers a HUD callback that, each frame while a game is active and linkage is off, draws one
 * of two layouts. On the Star Rail Express platform it draws only a left-aligned ReZero or If
 * status block near the bottom. Otherwise it builds a right-aligned stack of skill status lines,
 * role counters and a controls hint. Each text is wrapped to a third of the screen width, with 100
 * as the minimum width.
 */
package net.welbero.anshar.client;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.AnsharPlatform;
import net.welbero.anshar.ReZeroService;
import net.welbero.anshar.SkillCooldowns;
import net.welbero.anshar.SkillStatusText;
import net.welbero.anshar.SubaruIfService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.component.JujutsuPlayerComponent;
import net.welbero.anshar.component.RemComponent;
import net.welbero.anshar.component.Scp049Component;
import net.welbero.anshar.component.SubaruComponent;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/** Displays skill cooldowns and role status lines in the HUD. */
public final class SkillCooldownHud {
    private SkillCooldownHud() {}

    public static void initialize() {
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> {
            var client = net.minecraft.class_310.method_1551();
            // Drawing stops when there is no player or world, when field_1842 is set on the
            // options, when the bridge is absent, or when the game is not active.
            if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842
                    || AnsharBridge.get() == null
                    || AnsharBridge.require().world(client.field_1687).gameStatus() != BridgeGameStatus.ACTIVE)
                return;

            if (JujutsuPlayerComponent.KEY.get(client.field_1724).isLinkageActive()) return;

            // On this platform the skill list below is never drawn, even for players with neither
            // status.
            if (AnsharPlatform.isStarRailExpress()) {
                if (SubaruIfService.isIf(client.field_1724)
                        || ReZeroService.role(client.field_1724) != null) {
                    // When both apply, the ReZero status wins over the If status.
                    net.minecraft.class_2561 status =
                        ReZeroService.role(client.field_1724) != null
                            ? ReZeroService.status(client.field_1724)
                            : SubaruIfService.status(client.field_1724);
                    var lines = client.field_1772.method_1728(status,
                        Math.max(100, graphics.method_51421() / 3));
                    // The block's bottom sits 76 px above the screen's bottom at 11 px per line.
                    // For example, a height of 480 with 3 lines gives 480 - 76 - 33 = 371, and the
                    // result is clamped to at least 4.
                    int y = Math.max(4, graphics.method_51443() - 76 - lines.size() * 11);
                    for (var line : lines) {
                        graphics.method_35720(client.field_1772, line, 8, y, 0xFFFFD184);
                        y += 11;
                    }
                }
                return;
            }

            List<net.minecraft.class_5481> lines = new ArrayList<>();
            int maxWidth = Math.max(100, graphics.method_51421() / 3);
            // Each skill becomes one translated "name: state" text, which may wrap into several
            // lines.
            for (String skill : SkillCooldowns.skills(client.field_1724)) {
                net.minecraft.class_2561 string =
                        net.minecraft.class_2561.method_43469("hud.anshar.skill_state",
                        net.minecraft.class_2561.method_43471("skill.anshar." + skill),
                        SkillStatusText.status(client.field_1724, skill));
                lines.addAll(client.field_1772.method_1728(string, maxWidth));
            }
            // With no skill lines, the role counters and controls hint are not shown either.
            if (lines.isEmpty()) return;

            if (AnsharBridge.require().world(client.field_1687).getRole(client.field_1724).id().method_12832().equals("subaru")) {
                lines.addAll(client.field_1772.method_1728(
                        net.minecraft.class_2561.method_43469("hud.anshar.subaru_returns",
                        Math.max(0, 2
                                - SubaruComponent.KEY.get(client.field_1724).getReturnCount())),
                    maxWidth));
            }
            if (AnsharBridge.require().world(client.field_1687).getRole(client.field_1724).id().method_12832().equals("rem")) {
                lines.addAll(client.field_1772.method_1728(
                        net.minecraft.class_2561.method_43469("hud.anshar.uses",
                        Math.max(0, AnsharBalance.REM_GUARD_MAX_USES
                                - RemComponent.KEY.get(client.field_1724).getGuardUses())),
                    maxWidth));
            }
            if (AnsharBridge.require().world(client.field_1687).getRole(client.field_1724).id().method_12832().equals("scp_049")) {
                lines.addAll(client.field_1772.method_1728(
                        net.minecraft.class_2561.method_43469("hud.scp_049.progress",
                        Scp049Component.KEY.get(client.field_1724).getSuccessfulCures(),
                        Scp049Component.KEY.get(client.field_1724).getFailedCures(),
                        Scp049Component.KEY.get(client.field_1724).getKillGoal()),
                    maxWidth));
            }
            lines.addAll(client.field_1772.method_1728(
                    net.minecraft.class_2561.method_43471("hud.anshar.controls_hint"), maxWidth));

            // The stack is 12 px per line and ends 8 px above the bottom. For example, 5 lines on
            // a 480 px screen start at 480 - 60 - 8 = 412.
            int y = Math.max(4, graphics.method_51443() - lines.size() * 12 - 8);
            for (var line : lines) {
                // Each line is right-aligned with an 8 px margin, but never starts left of x = 4.
                int x = Math.max(4, graphics.method_51421() - client.field_1772.method_30880(line) - 8);
                // The dark backing box runs from 3 px left of the text to 4 px from the right
                // edge, and from 2 px above the line to 10 px below its top.
                graphics.method_25294(x - 3, y - 2, graphics.method_51421() - 4, y + 10, 0xA0181818);
                graphics.method_35720(client.field_1772, line, x, y, 0xFFFFD184);
                y += 12;
            }
        });
    }
}
