// Stand-in for wathe's client initializer WatheClient (not served by any registry): the instinct key, its highlight colours and the round-end HUD hooks.
package dev.doctor4t.wathe.client;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.client.gui.RoundTextRenderer;
import dev.doctor4t.wathe.client.gui.screen.ingame.LimitedInventoryScreen;
import dev.doctor4t.wathe.game.GameFunctions;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_746;

public class WatheClient implements ClientModInitializer {
    public static class_304 instinctKeybind;

    @Override
    public void onInitializeClient() {
        instinctKeybind = KeyBindingHelper.registerKeyBinding(new class_304("key.wathe.instinct", 342, "category.wathe.keybinds"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> RoundTextRenderer.tick());
        // While a round runs, a living player's inventory key opens the limited inventory with the shop.
        class_310.inRoundInventory = player -> GameWorldComponent.KEY.get(player.method_37908()).isRunning()
                && GameFunctions.isPlayerAliveAndSurvival(player) ? new LimitedInventoryScreen(player) : null;
        HudRenderCallback.EVENT.register((context, tickCounter) -> {
            class_310 client = class_310.method_1551();
            if (client.field_1724 != null) RoundTextRenderer.renderHud(client.field_1772, client.field_1724, context);
        });
    }

    /** Instinct shows while its key is held by a player who may use killer features. */
    public static boolean isInstinctEnabled() {
        class_746 player = class_310.method_1551().field_1724;
        return instinctKeybind != null && instinctKeybind.method_1434() && player != null
                && GameWorldComponent.KEY.get(player.method_37908()).canUseKillerFeatures(player);
    }

    /** The colour a target is outlined in while instinct is on, or -1 for none. */
    public static int getInstinctHighlight(class_1297 target) {
        class_746 viewer = class_310.method_1551().field_1724;
        if (viewer == null || !isInstinctEnabled() || !(target instanceof class_1657 player) || !GameFunctions.isPlayerAliveAndSurvival(player)) return -1;
        Role role = GameWorldComponent.KEY.get(viewer.method_37908()).getRole(player);
        return role == null ? -1 : role.color();
    }
}
