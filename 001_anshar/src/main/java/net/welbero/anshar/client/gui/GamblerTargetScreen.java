/*
 * Lets the local gambler pick a target from the players that GamblerClient.canSelectTarget
 * accepts, listed nearest first across pages of buttons. Screen init collects those players, sorts
 * them by distance from the local player and keeps only their UUIDs. rebuildButtons then resolves
 * each UUID back to a player for the visible page. Choosing a row checks the target again, sends
 * GamblerStartC2SPacket when the connection can carry it, and closes the screen. The tick handler
 * closes the screen once the player is no longer a gambler or the world component reports active.
 */
package net.welbero.anshar.client.gui;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.client.GamblerClient;
import net.welbero.anshar.component.GamblerWorldComponent;
import net.welbero.anshar.network.GamblerStartC2SPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/** Paged list of the targets the gambler can pick, nearest first. */
@Environment(EnvType.CLIENT)
public final class GamblerTargetScreen extends class_437 {
    /**
     * Stores UUIDs rather than entities, so each page rebuild looks the players up again and skips
     * any that have left the world.
     */
    private List<UUID> targets = List.of();
    private int page;
    /**
     * Rows per page, recomputed from the screen height on each init. For example, a height of 240
     * gives (240 - 108) / 24 = 5, clamped to 1..7.
     */
    private int rows = 4;

    public GamblerTargetScreen() {
        super(class_2561.method_43471("anshar.gambler.screen.title"));
    }

    @Override
    protected void method_25426() {
        if (field_22787 == null || field_22787.field_1724 == null || field_22787.field_1687 == null) {
            return;
        }
        // Keep every row and both controls visible on shorter GUI scales.
        rows = Math.max(1, Math.min(7, (field_22790 - 108) / 24));
        // A snapshot of the selectable players at init. It is refreshed only when init runs again,
        // for example after a failed selection.
        targets = field_22787.field_1687.method_18456().stream()
                .filter(player -> GamblerClient.canSelectTarget(field_22787, player))
                .sorted(Comparator.comparingDouble(player -> field_22787.field_1724.method_5858(player)))
                .map(class_1297::method_5667)
                .toList();
        rebuildButtons();
    }

    private void rebuildButtons() {
        method_37067();
        // Clamps the page to the last one. With 9 targets and 4 rows the last index is 2, and an
        // empty list stays on page 0.
        page = Math.max(0, Math.min(page, Math.max(0, (targets.size() - 1) / rows)));
        int left = field_22789 / 2 - 110;
        for (int row = 0; row < rows && page * rows + row < targets.size(); row++) {
            UUID id = targets.get(page * rows + row);
            class_1657 player = field_22787.field_1687.method_18470(id);
            // A player who has left since init leaves an empty row slot; the other rows do not
            // move up.
            if (player != null) {
                method_37063(class_4185.method_46430(class_2561.method_43469(
                        "anshar.gambler.screen.target", player.method_5477(),
                        Math.round(field_22787.field_1724.method_5739(player))), button -> select(id))
                        .method_46434(left, 52 + row * 24, 220, 20).method_46431());
            }
        }
        // The controls sit just below the last row slot, since rows start at 52 and step by 24.
        int bottom = 58 + rows * 24;
        // "<" is enabled only after page 0, and ">" only while more targets remain beyond this
        // page.
        method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> {
            page--;
            rebuildButtons();
        }).method_46434(left, bottom, 40, 20).method_46431()).field_22763 = page > 0;
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> method_25419())
                .method_46434(left + 45, bottom, 130, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> {
            page++;
            rebuildButtons();
        }).method_46434(left + 180, bottom, 40, 20).method_46431()).field_22763 = (page + 1) * rows < targets.size();
    }

    private void select(UUID id) {
        if (field_22787 == null || field_22787.field_1687 == null || field_22787.field_1724 == null) {
            return;
        }
        // Re-check the target; if it is no longer valid, refresh the list instead.
        if (!GamblerClient.canSelectTarget(field_22787, field_22787.field_1687.method_18470(id))) {
            // Tells the player there is no valid target, then runs init again to rebuild the list.
            field_22787.field_1724.method_7353(class_2561.method_43471("anshar.gambler.tip.no_target"), true);
            method_25426();
            return;
        }
        if (ClientPlayNetworking.canSend(GamblerStartC2SPacket.ID)) {
            // If the connection cannot send the packet, nothing is sent, but the screen still
            // closes.
            ClientPlayNetworking.send(new GamblerStartC2SPacket(id));
        }
        method_25419();
    }

    @Override
    public void method_25393() {
        // Closes on any tick where the client world or player is gone, the player is no longer a
        // gambler, or the gambler world component reports active.
        if (field_22787 == null || field_22787.field_1687 == null || field_22787.field_1724 == null
                || !GamblerClient.isGambler(field_22787.field_1724)
                || GamblerWorldComponent.KEY.get(field_22787.field_1687).isActive()) {
            method_25419();
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        super.method_25394(context, mouseX, mouseY, delta);
        // The negative colours are ARGB ints with the alpha byte set.
        context.method_27534(field_22793, field_22785, field_22789 / 2, 18, -10372);
        context.method_27534(field_22793, class_2561.method_43471("anshar.gambler.screen.range"),
                field_22789 / 2, 33, -2039584);
        if (targets.isEmpty()) {
            context.method_27534(field_22793, class_2561.method_43471("anshar.gambler.tip.no_target"),
                    field_22789 / 2, 57, -2389623);
        }
    }
}
