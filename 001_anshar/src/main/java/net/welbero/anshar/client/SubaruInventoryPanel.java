/*
 * Adds a row of player-head buttons to the inventory screen and two named limited inventory
 * screens, letting an eligible Subaru pick a player and send an accusation to the server. One
 * panel is created for each screen opening. rebuild lays out the current page of targets and the
 * buttons; the per-tick hook rechecks eligibility and the target list and enables or disables
 * controls; the render hook draws the remaining accusations. The selection, page, entry list and
 * widget list are instance state shared by these paths.
 */
package net.welbero.anshar.client;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharRolesBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.client.gui.SubaruAccusePlayerWidget;
import net.welbero.anshar.component.SubaruComponent;
import net.welbero.anshar.network.SubaruAccuseC2SPacket;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;

public final class SubaruInventoryPanel {
    private final net.minecraft.class_437 screen;
    private final net.minecraft.class_310 client;
    /**
     * Only the widgets this panel added, so it can remove exactly its own from the screen.
     */
    private final List<net.minecraft.class_4185> widgets = new ArrayList<>();
    /**
     * The target list from the last rebuild, compared each tick to detect changes.
     */
    private List<net.minecraft.class_640> entries = List.of();
    private UUID selected;
    private int page;
    private net.minecraft.class_4185 confirm;

    private SubaruInventoryPanel(net.minecraft.class_310 client, net.minecraft.class_437 screen) {
        this.client = client;
        this.screen = screen;
    }

    public static void initialize() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // The fully qualified class name, matched exactly against the two limited inventory
            // screens.
            String simpleName = screen.getClass().getName();
            if (!(screen instanceof net.minecraft.class_490)
                    && !simpleName.equals("dev.doctor4t.wathe.client.gui.screen.ingame.LimitedInventoryScreen")
                    && !simpleName.equals("io.wifi.starrailexpress.client.gui.screen.ingame.LimitedInventoryScreen"))
                return;
            if (!eligible(client)) return;
            SubaruInventoryPanel panel = new SubaruInventoryPanel(client, screen);
            panel.rebuild();
            // Hooks are registered on this screen instance only, so they end with it.
            ScreenEvents.afterTick(screen).register(open -> panel.tick());
            ScreenEvents.afterRender(screen).register((open, context, mouseX, mouseY, delta) -> {
                // Eligibility is rechecked every frame, so the counter disappears as soon as the
                // player stops qualifying.
                if (!eligible(client)) return;
                net.minecraft.class_2561 remaining = net.minecraft.class_2561.method_43469(
                        "shop.subaru.accuse.remaining",
                        SubaruComponent.KEY.get(client.field_1724).getAccusationsRemaining());
                context.method_27534(client.field_1772, remaining, screen.field_22789 / 2, 36, 0xFFCE9DFF);
            });
        });
    }

    private static boolean eligible(net.minecraft.class_310 client) {
        return client.field_1724 != null && client.field_1687 != null && AnsharBridge.get() != null
                && AnsharBridge.require().world(client.field_1687).gameStatus() == BridgeGameStatus.ACTIVE
                && AnsharBridge.require().world(client.field_1687).isRole(client.field_1724, AnsharRolesBridge.SUBARU)
                && AnsharBridge.require().isPlayerAliveAndSurvival(client.field_1724);
    }

    private List<net.minecraft.class_640> targets() {
        if (client.method_1562() == null) return List.of();
        // The case-insensitive name sort gives a stable order, so the equality check in tick sees
        // no change unless the set of targets or their order changes.
        return client.method_1562().method_2880().stream()
                .filter(this::validTarget)
                .sorted(Comparator.comparing(entry -> entry.method_2966().getName(), String.CASE_INSENSITIVE_ORDER))
                .toList();
    }

    private boolean validTarget(net.minecraft.class_640 entry) {
        // Excludes the local player and accepts only the two listed game modes.
        return entry != null && !entry.method_2966().getId().equals(client.field_1724.method_5667())
                && (entry.method_2958() == net.minecraft.class_1934.field_9215
                || entry.method_2958() == net.minecraft.class_1934.field_9216);
    }

    private void rebuild() {
        // Removes the previous widgets before re-adding so that repeated rebuilds do not stack
        // duplicates.
        Screens.getButtons(screen).removeAll(widgets);
        widgets.clear();
        entries = targets();
        // Heads are 24 px wide, with 1 to 10 per page. For example, a width of 200 gives (200 -
        // 12) / 24 = 7.
        int visibleWidth = Math.max(1, Math.min(10, (screen.field_22789 - 12) / 24));
        // This rounds up, so 15 targets at 7 per page give 3 pages, and zero targets still give 1.
        int pageCount = Math.max(1, (entries.size() + visibleWidth - 1) / visibleWidth);
        // Clamping keeps the page valid after the target list shrinks.
        page = Math.clamp(page, 0, pageCount - 1);
        int start = page * visibleWidth;
        // The last page may be partial: with 15 targets, page 2 starts at 14 and shows 1 head.
        // With no targets, this is 0.
        int visible = Math.min(visibleWidth, entries.size() - start);
        int startX = (screen.field_22789 - visible * 24) / 2;

        for (int i = 0; i < visible; ++i) {
            net.minecraft.class_640 entry = entries.get(start + i);
            SubaruAccusePlayerWidget head = new SubaruAccusePlayerWidget(
                    startX + i * 24, 48, entry.method_2966().getId(), entry, () -> selected,
                    target -> selected = target);
            // Players this Subaru has already accused get field_22763 cleared.
            head.field_22763 =
                    !SubaruComponent.KEY.get(client.field_1724).hasAccused(entry.method_2966().getId());
            widgets.add(head);
        }

        confirm = net.minecraft.class_4185.method_46430(
                net.minecraft.class_2561.method_43471("shop.subaru.accuse.confirm_none"), button -> {
                    // Each condition is rechecked at click time because the button state was set
                    // on the last tick.
                    if (selected == null || !button.field_22763 || !ClientPlayNetworking.canSend(SubaruAccuseC2SPacket.ID))
                        return;
                    // Cleared before sending, so a repeated click cannot send a second packet
                    // before the screen closes.
                    button.field_22763 = false;
                    ClientPlayNetworking.send(new SubaruAccuseC2SPacket(selected));
                    screen.method_25419();
                }).method_46434(screen.field_22789 / 2 - 75, 72, 150, 20).method_46431();
        // Confirm starts off until tick finds a valid selection.
        confirm.field_22763 = false;
        widgets.add(confirm);

        if (pageCount > 1) {
            // Changing the page rebuilds the whole row, and the clamp keeps the new page in range.
            net.minecraft.class_4185 previous = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470("<"), button -> { page--; rebuild(); })
                    .method_46434(screen.field_22789 / 2 - 99, 72, 20, 20).method_46431();
            previous.field_22763 = page > 0;
            net.minecraft.class_4185 next = net.minecraft.class_4185.method_46430(net.minecraft.class_2561.method_43470(">"), button -> { page++; rebuild(); })
                    .method_46434(screen.field_22789 / 2 + 79, 72, 20, 20).method_46431();
            next.field_22763 = page < pageCount - 1;
            widgets.add(previous);
            widgets.add(next);
        }
        Screens.getButtons(screen).addAll(widgets);
    }

    private void tick() {
        // When ineligible, every widget is disabled and hidden rather than removed.
        if (!eligible(client)) {
            widgets.forEach(widget -> { widget.field_22763 = false; widget.field_22764 = false; });
            return;
        }
        List<net.minecraft.class_640> current = targets();
        // A hidden widget (field_22764 false) also forces a rebuild, which restores the controls
        // once eligibility returns.
        if (!current.equals(entries) || widgets.stream().anyMatch(widget -> !widget.field_22764)) rebuild();
        // Drops the selection when that player leaves the target list.
        if (selected != null && current.stream().noneMatch(entry -> entry.method_2966().getId().equals(selected)))
            selected = null;

        SubaruComponent state = SubaruComponent.KEY.get(client.field_1724);
        for (net.minecraft.class_4185 widget : widgets) {
            if (widget instanceof SubaruAccusePlayerWidget head) {
                // Heads are disabled once no accusations remain or one was correct, as well as for
                // players already accused.
                head.field_22763 = state.getAccusationsRemaining() > 0 && !state.wasAccusationCorrect()
                        && !state.hasAccused(head.targetUuid());
            }
        }
        // Looks up the selected player's current entry; it is null when nothing is selected or
        // there is no connection.
        net.minecraft.class_640 target = selected == null || client.method_1562() == null ? null : client.method_1562().method_2871(selected);
        confirm.field_22763 = validTarget(target) && state.getAccusationsRemaining() > 0
                && !state.wasAccusationCorrect() && !state.hasAccused(selected);
        // The label names the selected player, or shows the no-selection text.
        confirm.method_25355(target == null
                ? net.minecraft.class_2561.method_43471("shop.subaru.accuse.confirm_none")
                : net.minecraft.class_2561.method_43469("shop.subaru.accuse.confirm", target.method_2966().getName()));
    }
}
