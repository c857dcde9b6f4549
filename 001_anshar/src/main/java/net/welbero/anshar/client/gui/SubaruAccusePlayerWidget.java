/*
 * Draws one player's head as a 20 by 20 button for picking Subaru's accusation target. The
 * selection lives outside the widget: a Supplier reports the current target and a Consumer
 * receives this player's UUID on click. The button's message is the player's name, shown as a
 * tooltip on hover.
 */
package net.welbero.anshar.client.gui;

import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_640;
import net.minecraft.class_7532;

@Environment(EnvType.CLIENT)
public final class SubaruAccusePlayerWidget extends class_4185 {
    private final UUID targetUuid;
    private final class_640 playerEntry;
    private final Supplier<UUID> selectedTarget;

    public SubaruAccusePlayerWidget(int x, int y, UUID targetUuid, class_640 playerEntry,
            Supplier<UUID> selectedTarget, Consumer<UUID> selectTarget) {
        super(x, y, 20, 20, class_2561.method_43470(playerEntry.method_2966().getName()), button ->
                selectTarget.accept(targetUuid), field_40754);
        this.targetUuid = targetUuid;
        this.playerEntry = playerEntry;
        this.selectedTarget = selectedTarget;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // Equality is tested from this widget's UUID, so a null from the supplier simply means not
        // selected.
        boolean selected = targetUuid.equals(selectedTarget.get());
        // Selection takes priority, so a selected button stays purple even when hovered.
        int border = selected ? 0xFFA85CFF : this.method_49606() ? 0xFFFFFFFF : 0xFF555555;
        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, border);
        // The 16 by 16 inner area, inset 2 pixels, is filled dark and then covered by the player's
        // head.
        context.method_25294(this.method_46426() + 2, this.method_46427() + 2, this.method_46426() + 18, this.method_46427() + 18, 0xFF101010);
        class_7532.method_44443(context, playerEntry.method_52810().comp_1626(), this.method_46426() + 2, this.method_46427() + 2, 16);
        if (this.method_49606()) {
            context.method_51438(class_310.method_1551().field_1772, this.method_25369(), mouseX, mouseY);
        }
    }

    public UUID targetUuid() {
        return targetUuid;
    }
}
