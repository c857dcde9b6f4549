/*
 * Offers Kira's three skills as icon buttons around the screen centre. When the screen opens it
 * captures the looked-at block and a nearby player once, and enables each button from the local
 * KiraComponent state. Pressing a button sends a KiraAbilityC2SPacket with a skill index and its
 * target, then closes the screen. Rendering adds a title and short labels over the buttons, and
 * the game keeps running while the screen is open.
 */
package net.welbero.anshar.client.gui;

import java.util.UUID;

import net.welbero.anshar.AnsharBalance;
import net.welbero.anshar.client.SubaruClientTargeting;
import net.welbero.anshar.component.KiraComponent;
import net.welbero.anshar.network.KiraAbilityC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Kira's ability choice screen. The client screen is only an input panel and does
 * not execute anything locally; it sends the chosen skill to the server.
 */
@Environment(EnvType.CLIENT)
public final class KiraAbilityWheelScreen extends class_437 {
    /**
     * Side length of each square button in pixels. The 16-pixel item icon sits 12 pixels in, which
     * centres it: (40 - 16) / 2 = 12.
     */
    private static final int BUTTON_SIZE = 40;
    /**
     * A null value here disables the button that needs it.
     */
    private class_2338 bombTarget;
    private UUID dustTarget;

    public KiraAbilityWheelScreen() {
        super(class_2561.method_43471("screen.kira.wheel.title"));
    }

    @Override
    protected void method_25426() {
        // Without a player no buttons are added, so the screen shows only its title and labels.
        if (field_22787 == null || field_22787.field_1724 == null) {
            return;
        }

        // Targets are taken once, when the screen opens.
        bombTarget = field_22787.field_1765 instanceof class_3965 hit
                && hit.method_17783() == class_239.class_240.field_1332 ? hit.method_17777() : null;
        // Looked up through SubaruClientTargeting with a range argument of 8.0; a null result
        // leaves the dust button disabled.
        class_1657 player = SubaruClientTargeting.findPlayer(field_22787.field_1724, 8.0);
        dustTarget = player == null ? null : player.method_5667();

        KiraComponent kira = KiraComponent.KEY.get(field_22787.field_1724);
        // Layout around the centre (x, y): the first bomb spans x-70 to x-30, the heart x-20 to
        // x+20 and y-52 to y-12, and dust x+30 to x+70, each 40 pixels wide.
        int x = field_22789 / 2;
        int y = field_22790 / 2;
        // The press lambda reads the bombTarget field, so the block sent is the one captured at
        // open, even if the crosshair has since moved.
        this.addSkillButton(x - 70, y - 20, class_1802.field_8814.method_7854(),
                class_2561.method_43471("screen.kira.wheel.bomb1"), kira.getBombOneCooldown() <= 0 && bombTarget != null,
                () -> sendSkill(0, bombTarget, null));
        // The heart needs an unlock, no cooldown, fewer than KIRA_HEART_MAX_USES uses and no current heart target.
        this.addSkillButton(x - 20, y - 52, class_1802.field_8251.method_7854(),
                class_2561.method_43471("screen.kira.wheel.bomb2"),
                kira.isHeartUnlocked() && kira.getHeartCooldown() <= 0 && kira.getHeartUses() < AnsharBalance.KIRA_HEART_MAX_USES
                        && kira.getHeartTarget() == null,
                () -> sendSkill(1, null, null));
        // Dust is single-use: it needs an unlock, a target and a dust-used flag still false.
        this.addSkillButton(x + 30, y - 20, class_1802.field_8557.method_7854(),
                class_2561.method_43471("screen.kira.wheel.bomb3"),
                kira.isDustUnlocked() && !kira.isDustUsed() && dustTarget != null,
                () -> sendSkill(2, null, dustTarget));
    }

    /**
     * Setting the active flag to false blocks clicks on the button, and IconButton draws that
     * state darker.
     */
    private void addSkillButton(int x, int y, class_1799 stack, class_2561 tooltip, boolean enabled, Runnable action) {
        IconButton button = new IconButton(x, y, stack, tooltip, ignored -> action.run());
        button.field_22763 = enabled;
        this.method_37063(button);
    }

    /**
     * Skill index 0 is the first bomb with a block position, 1 the heart with no target and 2 dust
     * with a player UUID. If the channel cannot send, nothing is sent but the screen still closes.
     */
    private void sendSkill(int action, class_2338 position, UUID target) {
        if (ClientPlayNetworking.canSend(KiraAbilityC2SPacket.ID)) {
            ClientPlayNetworking.send(new KiraAbilityC2SPacket(action, position, target));
        }
        this.method_25419();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Order matters: background and buttons via super, then title, then short labels on top
        // of the buttons.
        super.method_25394(context, mouseX, mouseY, delta);
        int x = field_22789 / 2;
        int y = field_22790 / 2;
        // Each label is centred near its button: the title at y-78 sits above the heart button,
        // the bomb1 and dust labels sit at x-50 and x+50 below their buttons, and the heart label
        // sits just below the heart button's bottom edge.
        context.method_27534(field_22793, field_22785, x, y - 78, 0xFFE7D5FF);
        context.method_27534(field_22793,
                class_2561.method_43471("screen.kira.wheel.bomb1.short"), x - 50, y + 24, 0xFFD9B3FF);
        context.method_27534(field_22793,
                class_2561.method_43471("screen.kira.wheel.bomb2.short"), x, y - 8, 0xFFB8E6A6);
        context.method_27534(field_22793,
                class_2561.method_43471("screen.kira.wheel.bomb3.short"), x + 50, y + 24, 0xFFFF9E9E);
    }

    /**
     * Returning false here keeps the game from pausing while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    private static final class IconButton extends class_4185 {
        private final class_1799 icon;
        private final class_2561 tooltip;

        private IconButton(int x, int y, class_1799 icon, class_2561 tooltip, class_4185.class_4241 pressAction) {
            super(x, y, BUTTON_SIZE, BUTTON_SIZE, tooltip, pressAction, field_40754);
            this.icon = icon;
            this.tooltip = tooltip;
        }

        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            // The disabled check comes first, so a disabled button stays grey when hovered;
            // enabled buttons turn white on hover and are purple otherwise.
            int border = !this.field_22763 ? 0xFF444444 : this.method_49606() ? 0xFFFFFFFF : 0xFF8A6AA8;
            context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, border);
            // The dark fill is inset by 2 pixels, leaving a 2-pixel border of the colour above.
            context.method_25294(this.method_46426() + 2, this.method_46427() + 2, this.method_46426() + this.field_22758 - 2, this.method_46427() + this.field_22759 - 2,
                    0xE6101012);
            context.method_51427(icon, this.method_46426() + 12, this.method_46427() + 12);
            if (!this.field_22763) {
                // A translucent black wash over the icon marks the button as unavailable.
                context.method_25294(this.method_46426() + 2, this.method_46427() + 2, this.method_46426() + this.field_22758 - 2,
                        this.method_46427() + this.field_22759 - 2, 0x99000000);
            }
            if (this.method_49606()) {
                context.method_51438(class_310.method_1551().field_1772, tooltip, mouseX, mouseY);
            }
        }
    }
}
