/*
 * Reads the viewer's role through AnsharBridge on every frame and draws its name in the role
 * color, followed by its side, an optional time note and the wrapped description in a clipped,
 * scrollable band. The mouse wheel changes the scroll offset only at its lower end, and rendering
 * clamps it against the text height, which only the render pass computes. A button switches to
 * AnsharRoleConfigScreen with this screen passed in. A key matching the field_1822 binding closes
 * the screen.
 */
package net.welbero.anshar.sre.client;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeRole;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.client.gui.AnsharRoleConfigScreen;
import net.welbero.anshar.client.gui.RoleInfoText;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_746;

/** Shows the local player's role, side and role description. */
public class SreRoleInfoScreen extends class_437 {
    private final class_746 player;
    /**
     * Holds the pixel offset from the top. The wheel handler bounds it only at 0, and render
     * applies the upper bound.
     */
    private double scroll;

    public SreRoleInfoScreen(class_746 player) {
        super(class_2561.method_43471("screen.anshar.role_info.title"));
        this.player = player;
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Places the button from field_22790 as it stands at init time: x 12, 24 pixels above the
     * bottom edge, 80 by 16.
     */
    @Override
    protected void method_25426() {
        this.method_37067();
        this.method_37063(class_4185.method_46430(
                        class_2561.method_43471("screen.anshar.role_config.open"),
                        button -> {
                            if (this.field_22787 != null) {
                                this.field_22787.method_1507(new AnsharRoleConfigScreen(this));
                            }
                        })
                .method_46434(12, this.field_22790 - 24, 80, 16)
                .method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;

        // Unlike require(), used elsewhere, get() may return null here. The screen then shows the
        // no-role text instead of failing.
        GameBridge bridge = AnsharBridge.get();
        BridgeRole role = bridge == null ? null : bridge.world(this.player.method_37908()).getRole(this.player);

        // bridge is dereferenced only when role is non-null, and role can be non-null only if
        // bridge was.
        class_2561 title = role == null
                ? class_2561.method_43471("screen.anshar.role_info.no_role")
                : bridge.roleName(role).method_54663(role.color());

        context.method_27534(this.field_22793, title, centerX, 14, 0xFFFFFF);

        List<class_5481> lines = new ArrayList<>();

        if (role != null) {
            lines.add(class_2561.method_43471(sideKey(role)).method_27692(class_124.field_1080).method_30937());

            if (role.canSeeTime()) {
                lines.add(class_2561.method_43471("screen.anshar.role_info.can_see_time")
                        .method_27692(class_124.field_1080).method_30937());
            }

            // This extra entry takes one line height between the header lines and the description.
            lines.add(class_5481.field_26385);
            // Wraps the description at the screen width minus 48, and Math.max keeps that width at
            // least 1 on a very narrow screen. The no-role hint below wraps at width minus 40 with
            // no such floor.
            lines.addAll(this.field_22793.method_1728(RoleInfoText.details(role.id()), Math.max(1, this.field_22789 - 48)));
        } else {
            lines.addAll(this.field_22793.method_1728(
                    class_2561.method_43471("screen.anshar.role_info.no_role_hint"), this.field_22789 - 40));
        }

        int top = 34;
        int bottom = Math.max(top + 1, this.field_22790 - 40);
        int lineHeight = this.field_22793.field_2000 + 3;
        // Example: with 20 lines and a field_2000 of 9, lineHeight is 12 and the text is 240
        // pixels tall. With a field_22790 of 240, bottom is 200 and the band is 166 pixels, so
        // maxScroll is 74.
        int maxScroll = Math.max(0, lines.size() * lineHeight - (bottom - top));

        // This is the only upper bound on scroll, so a wheel scroll past the end is pulled back on
        // the next frame.
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll));

        int y = top - (int) this.scroll;

        // The band spans x 20 to width minus 20 and top to bottom. The method_44380 call after the
        // loop must stay paired with this one.
        context.method_44379(20, top, this.field_22789 - 20, bottom);

        for (class_5481 line : lines) {
            // Skips only lines lying wholly outside the band. A line that straddles top or bottom
            // is still drawn.
            if (y + lineHeight > top && y < bottom) {
                context.method_35720(this.field_22793, line, 20, y, 0xE0E0E0);
            }
            y += lineHeight;
        }

        context.method_44380();

        class_2561 closeHint = class_2561.method_43471("screen.anshar.role_info.close_hint");

        // Right-aligns the hint 12 pixels from the right edge by subtracting its measured width.
        context.method_27535(
                this.field_22793,
                closeHint,
                this.field_22789 - 12 - this.field_22793.method_27525(closeHint),
                this.field_22790 - 14,
                0xAAAAAA
        );

        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel unit moves 12 pixels, and a negative verticalAmount (scrolling down) raises
        // the offset. Returning true consumes the event.
        this.scroll = Math.max(0, this.scroll - verticalAmount * 12);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // A key matching the field_1822 binding closes the screen and is consumed. Other keys go
        // to the default handling.
        if (this.field_22787 != null && this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * The killer check comes first, so a role that both can use killer features and is innocent
     * shows as killer. A role that is neither shows as neutral.
     */
    private static String sideKey(BridgeRole role) {
        if (role.canUseKiller()) {
            return "screen.anshar.role_info.side.killer";
        }
        if (role.isInnocent()) {
            return "screen.anshar.role_info.side.civilian";
        }
        return "screen.anshar.role_info.side.neutral";
    }
}
