// Stand-in for noellesroles' client initializer (not served by any registry): the ability key, the body the player is facing, item tooltips.
package org.agmas.noellesroles.client;

import java.util.List;

import dev.doctor4t.wathe.entity.PlayerBodyEntity;
import dev.doctor4t.wathe.index.WatheEntities;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_746;
import net.minecraft.class_7923;

public class NoellesrolesClient implements ClientModInitializer {
    public static class_304 abilityBind;
    /** The nearest body within reach of the local player, or null. */
    public static PlayerBodyEntity targetBody;

    @Override
    public void onInitializeClient() {
        abilityBind = KeyBindingHelper.registerKeyBinding(new class_304("key.noellesroles.ability", 71, "category.wathe.keybinds"));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            class_746 player = client.field_1724;
            if (player == null) { targetBody = null; return; }
            List<PlayerBodyEntity> bodies = player.method_37908().method_18023(WatheEntities.PLAYER_BODY, player.method_5829().method_1014(3.0), body -> true);
            targetBody = bodies.stream().min((a, b) -> Double.compare(a.method_5858(player), b.method_5858(player))).orElse(null);
        });
    }

    /** Adds the item's tooltip line ("tip.<item path>") when the stack is that item. */
    public void tooltipHelper(class_1792 item, class_1799 stack, List<class_2561> tooltip) {
        if (!stack.method_31574(item)) return;
        class_2960 id = class_7923.field_41178.method_10221(item);
        tooltip.add(class_2561.method_43471("tip." + id.method_12832()).method_27692(class_124.field_1080));
    }
}
