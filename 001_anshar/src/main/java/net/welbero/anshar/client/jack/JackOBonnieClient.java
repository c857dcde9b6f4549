/*
 * Wires the feature into client events. A disconnect clears all renderer and effect state. The
 * ansharjackpreview command toggles preview of the model on the local player, and each subcommand
 * turns preview on and starts one clip. At the end of each client tick, state is cleared when
 * there is no world or player, nothing runs while method_1493() is true, and otherwise the
 * renderer's animatables are ticked before the effects.
 */
package net.welbero.anshar.client.jack;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/** Preview commands and the tick pump that drives {@link JackOBonnieRenderer}. */
public final class JackOBonnieClient {
    private JackOBonnieClient() {
    }

    public static void initialize() {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> JackOBonnieRenderer.INSTANCE.clear());
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
            var root = ClientCommandManager.literal("ansharjackpreview")
                    .executes(context -> {
                        // The flag is read before clear(), because clear() resets preview to false
                        // and the toggle would otherwise always switch on.
                        boolean next = !JackOBonnieRenderer.preview;
                        JackOBonnieRenderer.INSTANCE.clear();
                        JackOBonnieRenderer.preview = next;
                        context.getSource().sendFeedback(class_2561.method_43471(
                                JackOBonnieRenderer.preview
                                        ? "tip.anshar.jack.preview_on"
                                        : "tip.anshar.jack.preview_off"));
                        return 1;
                    });
            // Subcommand names double as clip names passed to JackOBonnieAnimatable.preview; the
            // command returns 0 when there is no local player.
            for (String clip : new String[]{"idle", "walk", "jumpscare", "pose", "attack"}) {
                root.then(ClientCommandManager.literal(clip).executes(context -> {
                    var player = class_310.method_1551().field_1724;
                    if (player == null) return 0;
                    JackOBonnieRenderer.preview = true;
                    JackOBonnieRenderer.INSTANCE.instance(player).preview(clip);
                    context.getSource().sendFeedback(class_2561.method_43471("tip.anshar.jack.preview_on"));
                    return 1;
                }));
            }
            dispatcher.register(root);
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // With no world or player every cached animatable and emitter is dropped, so the next
            // world starts empty.
            if (client.field_1687 == null || client.field_1724 == null) {
                JackOBonnieRenderer.INSTANCE.clear();
                return;
            }
            if (client.method_1493()) return;
            JackOBonnieRenderer.INSTANCE.tick();
            JackOBonnieEffects.tick(client);
        });
    }
}
