// Stand-in for Fabric API's HudRenderCallback (not served by any registry): the client fires it each HUD frame with its DrawContext.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

@FunctionalInterface
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class, ls -> (context, tickCounter) -> {
        for (HudRenderCallback l : ls) l.onHudRender(context, tickCounter);
    });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
