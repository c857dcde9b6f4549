// Stand-in for Fabric API's WorldRenderEvents (not served by any registry): the world-render stage the mod draws in.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    public static final Event<AfterEntities> AFTER_ENTITIES = EventFactory.createArrayBacked(AfterEntities.class, ls -> context -> {
        for (AfterEntities l : ls) l.afterEntities(context);
    });

    @FunctionalInterface public interface AfterEntities { void afterEntities(WorldRenderContext context); }
}
