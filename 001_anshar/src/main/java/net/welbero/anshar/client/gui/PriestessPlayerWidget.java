/*
 * Draws one target player's head as a 16 by 16 button inside the limited inventory screen, for
 * choosing the priestess's target. A click stores the player's UUID in the static selectedPlayer
 * only while the local AbilityPlayerComponent cooldown is 0 or less, and PriestessRoleWidget sends
 * that value with the typed role. At cooldown 0 the head is drawn normally with a name tooltip on
 * hover. At a positive cooldown it is drawn dimmed, with the remaining seconds in red.
 */
package net.welbero.anshar.client.gui;

import dev.doctor4t.wathe.client.gui.screen.ingame.LimitedInventoryScreen;
import dev.doctor4t.wathe.util.ShopEntry;

import java.awt.Color;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_640;
import net.minecraft.class_7532;

import org.agmas.noellesroles.AbilityPlayerComponent;

@Environment(EnvType.CLIENT)
public class PriestessPlayerWidget extends class_4185 {

    public final LimitedInventoryScreen screen;
    public final UUID targetUUID;
    public final class_640 targetPlayerEntry;
    /**
     * Static, so every widget shares one selection per client; a later click on another head
     * overwrites it.
     */
    public static UUID selectedPlayer = null;

    public PriestessPlayerWidget(LimitedInventoryScreen screen, int x, int y, UUID targetUUID, class_640 targetPlayerEntry) {
        // A click during cooldown does nothing, and the previous selection stays.
        super(x, y, 16, 16, class_2561.method_43470(""), button -> {
            AbilityPlayerComponent abilityPlayerComponent = AbilityPlayerComponent.KEY.get(screen.player);
            if (abilityPlayerComponent.cooldown <= 0) {
                selectedPlayer = targetUUID;
            }
        }, field_40754);
        this.screen = screen;
        this.targetPlayerEntry = targetPlayerEntry;
        this.targetUUID = targetUUID;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_48579(context, mouseX, mouseY, delta);

        if (AbilityPlayerComponent.KEY.get(class_310.method_1551().field_1724).cooldown == 0) {
            // The slot frame is drawn 7 pixels outside the head on each side, so 16 + 2 * 7 gives
            // its 30-pixel size.
            context.method_52706(ShopEntry.Type.TOOL.getTexture(), this.method_46426() - 7, this.method_46427() - 7, 30, 30);
            class_7532.method_44443(context, this.targetPlayerEntry.method_52810().comp_1626(), this.method_46426(), this.method_46427(), 16);

            if (this.method_49606()) {
                drawShopSlotHighlight(context, this.method_46426(), this.method_46427(), 0);
                // The name is placed left of the head: x - 4 - width / 2. A name 40 pixels wide
                // starts at x - 24, 9 pixels above the head.
                context.method_51438(class_310.method_1551().field_1772, class_2561.method_30163(this.targetPlayerEntry.method_2966().getName()), this.method_46426()-4-class_310.method_1551().field_1772.method_27525(class_2561.method_43470(this.targetPlayerEntry.method_2966().getName())) / 2, this.method_46427() - 9);
            }
        }

        AbilityPlayerComponent abilityPlayerComponent = AbilityPlayerComponent.KEY.get(class_310.method_1551().field_1724);
        if (abilityPlayerComponent.cooldown > 0) {
            context.method_51422(0.25f, 0.25f, 0.25f, 0.5f);
            context.method_52706(ShopEntry.Type.TOOL.getTexture(), this.method_46426() - 7, this.method_46427() - 7, 30, 30);
            class_7532.method_44443(context, this.targetPlayerEntry.method_52810().comp_1626(), this.method_46426(), this.method_46427(), 16);

            if (this.method_49606()) {
                drawShopSlotHighlight(context, this.method_46426(), this.method_46427(), 0);
                context.method_51438(class_310.method_1551().field_1772, class_2561.method_30163(this.targetPlayerEntry.method_2966().getName()), this.method_46426()-4-class_310.method_1551().field_1772.method_27525(class_2561.method_43470(this.targetPlayerEntry.method_2966().getName())) / 2, this.method_46427() - 9);
            }
            context.method_51422(1f, 1f, 1f, 1f);
            // The cooldown is counted in ticks and divided by 20 with integer division to give
            // seconds; 39 ticks shows "1".
            context.method_51433(class_310.method_1551().field_1772, abilityPlayerComponent.cooldown / 20 + "", this.method_46426(), this.method_46427(), Color.RED.getRGB(), true);
        }


    }

    // No label text; the player's skin stands in for it.
    @Override
    public void method_48589(class_332 context, class_327 textRenderer, int color) {

    }

    /**
     * Three strips form a 16-pixel square with the bottom-right corner stepped off: rows 0 to 13
     * are 16 wide, row 14 is 15 wide and row 15 is 14 wide.
     */
    private void drawShopSlotHighlight(class_332 context, int x, int y, int z) {
        int argb = 0x90FFBF49;
        context.method_51740(class_1921.method_51785(), x, y, x + 16, y + 14, argb, argb, z);
        context.method_51740(class_1921.method_51785(), x, y + 14, x + 15, y + 15, argb, argb, z);
        context.method_51740(class_1921.method_51785(), x, y + 15, x + 14, y + 16, argb, argb, z);
    }
}
