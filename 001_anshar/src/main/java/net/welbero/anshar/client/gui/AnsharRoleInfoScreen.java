/*
 * Shows the local player's role and modifiers as a scrollable text panel, rebuilt every frame from
 * the world's game and modifier components. The render method collects wrapped lines: side, time
 * visibility, Tattletail Caretaker progress, the description from RoleInfoText, and the modifiers.
 * It then draws only the lines inside a clipped window offset by the scroll field. The mouse wheel
 * moves scroll, and render clamps it to the content height. One button opens
 * AnsharRoleConfigScreen with this screen as its parent, and the key handler closes the screen on
 * a matching key binding.
 */
package net.welbero.anshar.client.gui;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;

import java.util.ArrayList;
import java.util.List;

import net.welbero.anshar.WelberoRoles;
import net.welbero.anshar.component.TattletailCaretakerComponent;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_746;

import org.agmas.harpymodloader.Harpymodloader;
import org.agmas.harpymodloader.component.WorldModifierComponent;
import org.agmas.harpymodloader.modifiers.Modifier;

/**
 * Role screen for the local player: role name, side subtitle, the localized
 * role description, live care progress for the Tattletail Caretaker and the
 * applied modifiers, all read from the player's components.
 */
@Environment(EnvType.CLIENT)
public class AnsharRoleInfoScreen extends class_437 {
    private final class_746 player;
    /**
     * Pixel offset into the line list. Wheel input only keeps it at 0 or above; render caps it at
     * the overflow height.
     */
    private double scroll;

    public AnsharRoleInfoScreen(class_746 player) {
        super(class_2561.method_43471("screen.anshar.role_info.title"));
        this.player = player;
    }

    @Override
    protected void method_25426() {
        // Opens the config editor with this screen as its parent, so the editor's Done button
        // comes back here.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("screen.anshar.role_config.open"),
                        button -> {
                            if (this.field_22787 != null) {
                                this.field_22787.method_1507(new AnsharRoleConfigScreen(this));
                            }
                        })
                .method_46434(12, this.field_22790 - 30, 120, 20)
                .method_46431());
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int centerX = this.field_22789 / 2;

        // The role is looked up every frame, so the screen follows role changes while it is open.
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        Role role = game.getRole(player);

        // Without a role, the title is a fixed message. Otherwise it is the role's name tinted
        // with the role color.
        class_2561 title = role == null
                ? class_2561.method_43471("screen.anshar.role_info.no_role")
                : Harpymodloader.getRoleName(role).method_54663(role.color());
        context.method_27534(this.field_22793, title, centerX, 14, 0xFFFFFF);

        // Lines that scroll as one block when the content overflows (modifier
        // lists can push the description off-screen on small windows).
        List<class_5481> lines = new ArrayList<>();
        if (role != null) {
            // Side subtitle: killer, civilian or neutral.
            lines.add(class_2561.method_43471(sideKey(role)).method_27692(class_124.field_1080)
                    .method_30937());
            if (role.canSeeTime()) {
                lines.add(class_2561.method_43471("screen.anshar.role_info.can_see_time")
                        .method_27692(class_124.field_1080).method_30937());
            }
            // Live care progress for the Tattletail Caretaker.
            if (WelberoRoles.TattletailCaretaker != null && role == WelberoRoles.TattletailCaretaker) {
                TattletailCaretakerComponent caretaker = TattletailCaretakerComponent.KEY.get(player);
                lines.add(class_2561.method_43469("screen.anshar.role_info.care_progress",
                                caretaker.getCareCount(), caretaker.getCareGoal())
                        .method_27692(class_124.field_1076).method_30937());
            }
            // Empty spacer line between the header lines and the description.
            lines.add(class_5481.field_26385);
            // Localized role description.
            class_2561 details = RoleInfoText.details(role.identifier());
            // Wraps to the screen width minus 48, with a minimum of 1 so very narrow windows never
            // get a zero or negative wrap width.
            lines.addAll(this.field_22793.method_1728(details, Math.max(1, this.field_22789 - 48)));
        } else {
            lines.addAll(this.field_22793.method_1728(class_2561.method_43471("screen.anshar.role_info.no_role_hint"),
                    this.field_22789 - 40));
        }

        // Applied modifiers.
        WorldModifierComponent modifiers = WorldModifierComponent.KEY.get(player.method_37908());
        // A null component counts as no modifiers, so the modifier block is skipped.
        List<Modifier> own = modifiers == null ? List.of() : modifiers.getModifiers(player);
        if (!own.isEmpty()) {
            lines.add(class_5481.field_26385);
            lines.add(class_2561.method_43471("screen.anshar.role_info.modifiers").method_27692(class_124.field_1065)
                    .method_30937());
            for (Modifier modifier : own) {
                lines.add(class_2561.method_43470("  - ").method_10852(modifier.getName())
                        .method_54663(modifier.color()).method_30937());
            }
        }

        // Scrolling window between the title and the close hint.
        int top = 34;
        // Bottom is kept at least one pixel below top, so the window is never empty or inverted.
        int bottom = Math.max(top + 1, this.field_22790 - 40);
        int lineHeight = this.field_22793.field_2000 + 3;
        int contentHeight = lines.size() * lineHeight;
        // Overflow height. For example, 20 lines at a lineHeight of 12 give 240 pixels; against a
        // 200-pixel window, maxScroll is 40.
        int maxScroll = Math.max(0, contentHeight - (bottom - top));
        // Clamping here also corrects leftover scroll after a resize or when the content shrinks.
        this.scroll = Math.max(0, Math.min(this.scroll, maxScroll));

        int y = top - (int) this.scroll;
        // Clips drawing to the window, so lines that are partly visible are cut at its edges.
        context.method_44379(20, top, this.field_22789 - 20, bottom);
        for (class_5481 line : lines) {
            // Lines wholly outside the window are skipped. Lines that are partly inside are drawn
            // and clipped.
            if (y + lineHeight > top && y < bottom) {
                context.method_35720(this.field_22793, line, 20, y, 0xE0E0E0);
            }
            y += lineHeight;
        }
        context.method_44380();

        class_2561 closeHint = class_2561.method_43471("screen.anshar.role_info.close_hint");
        context.method_27535(this.field_22793, closeHint, this.field_22789 - 12 - this.field_22793.method_27525(closeHint),
                this.field_22790 - 14, 0xAAAAAA);
    }

    private static String sideKey(Role role) {
        // The killer check comes first, so a role passing canUseKiller counts as killer even if
        // isInnocent is also true.
        if (role.canUseKiller()) {
            return "screen.anshar.role_info.side.killer";
        }
        return role.isInnocent()
                ? "screen.anshar.role_info.side.civilian"
                : "screen.anshar.role_info.side.neutral";
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Each wheel unit moves 12 pixels, and positive (upward) input reduces scroll. The upper
        // bound is applied in render.
        this.scroll = Math.max(0, this.scroll - verticalAmount * 12);
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Pressing this key binding also closes the screen.
        if (this.field_22787 != null
                && this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode)) {
            this.method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }
}
