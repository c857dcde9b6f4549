// Stand-in for StarRailExpress's client entry (not served by any registry): the instinct key state, instinct highlights and the client tick.
package io.wifi.starrailexpress.client;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.client.gui.RoundTextRenderer;
import io.wifi.starrailexpress.client.gui.screen.ingame.LimitedInventoryScreen;
import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.event.client.OnGetInstinctHighlight;
import io.wifi.starrailexpress.util.TrueFalseAndCustomResult;
import java.util.OptionalInt;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class SREClient implements ClientModInitializer {
    /** Whether the local player holds the instinct key. */
    public static boolean instinctKeyDown;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> RoundTextRenderer.tick());
        // While a round runs, a living player's inventory key opens the limited inventory with the shop.
        class_310.inRoundInventory = player -> SREGameWorldComponent.KEY.get(player.method_37908()).isRunning()
                && GameUtils.isPlayerAliveAndSurvival(player) ? new LimitedInventoryScreen(player) : null;
    }

    /** Instinct is on while the key is held by a living player whose role may use it. */
    public static boolean isInstinctEnabled() {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || !instinctKeyDown || player.method_7325()) return false;
        SRERole role = SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player);
        return role != null && role.canUseInstinct();
    }

    /** The outline colour for a target: listeners first; otherwise, with instinct on, other players show in their role colour. */
    public static OptionalInt getInstinctHighlight(class_1297 target) {
        class_746 viewer = class_310.method_1551().field_1724;
        if (viewer == null || target == viewer) return OptionalInt.empty();
        TrueFalseAndCustomResult<Integer> result = OnGetInstinctHighlight.ALIVE_EVENT.invoker().getHighlight(viewer, target);
        switch (result.kind()) {
            case NO: return OptionalInt.empty();
            case CUSTOM: return result.value() == null ? OptionalInt.empty() : OptionalInt.of(result.value());
            default: break;
        }
        if (!isInstinctEnabled() || !(target instanceof class_1657 other) || other.method_7325()) return OptionalInt.empty();
        SRERole role = SREGameWorldComponent.KEY.get(viewer.method_37908()).getRole(other);
        return role == null ? OptionalInt.empty() : OptionalInt.of(role.color());
    }
}
