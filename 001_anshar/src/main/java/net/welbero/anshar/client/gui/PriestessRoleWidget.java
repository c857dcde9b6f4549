/*
 * Provides a 200 by 16 text field where the priestess types a role name for the player chosen in
 * PriestessPlayerWidget. The command suggester is refreshed after each typed character and cursor
 * move. Rendering shows the rest of the first role whose path starts with the typed text as ghost
 * text. Enter sends a PriestessC2SPacket with selectedPlayer and the text, then closes the screen.
 * The field is drawn only once a player has been selected.
 */
package net.welbero.anshar.client.gui;

import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.client.gui.screen.ingame.LimitedInventoryScreen;

import java.util.ArrayList;

import net.welbero.anshar.network.PriestessC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4717;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class PriestessRoleWidget extends class_342 {

    public final LimitedInventoryScreen screen;
    public final class_4717 suggestor;
    /**
     * Static and rewritten on every render, from whether this field is focused.
     */
    public static boolean stopClosing = false;

    public PriestessRoleWidget(LimitedInventoryScreen screen, class_327 textRenderer, int x, int y) {
        super(textRenderer, x, y, 200, 16, class_2561.method_43470(""));
        this.screen = screen;

        this.suggestor = new class_4717(class_310.method_1551(), this.screen, this, textRenderer, true, true, -1, 10, false, 3);
        suggestor.method_23934();
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        boolean original = super.method_25400(chr, modifiers);

        suggestor.method_23934();

        return original;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter sends and closes, then still passes the key to the base text field.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            ClientPlayNetworking.send(new PriestessC2SPacket(PriestessPlayerWidget.selectedPlayer, this.method_1882()));
            this.screen.method_25419();
        }

        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_1878(int characterOffset) {
        super.method_1878(characterOffset);
        suggestor.method_23934();
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        stopClosing = this.method_25367();

        if (PriestessPlayerWidget.selectedPlayer != null) {
            ArrayList<String> list = new ArrayList<>();

            // Role paths are matched by prefix, and empty text matches every role. Typing "ki"
            // with a first match of "killer" shows the suggestion "ller".
            WatheRoles.ROLES.forEach(role -> {
                if (role.identifier().method_12832().startsWith(this.method_1882()) || this.method_1882().isEmpty()) list.add(role.identifier().method_12832());
            });

            if (!list.isEmpty()) this.method_1887(list.getFirst().substring(this.method_1882().length()));
            else this.method_1887("");

            // When no player is selected nothing is drawn, though stopClosing is still updated
            // above.
            super.method_48579(context, mouseX, mouseY, delta);

            this.suggestor.method_23923(context, mouseX, mouseY);
        }
    }
}
