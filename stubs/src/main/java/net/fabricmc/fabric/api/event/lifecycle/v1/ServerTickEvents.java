// Stand-in for Fabric API's ServerTickEvents (not served by any registry): per-tick server and world events the host fires.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

/**
 * Listeners run only in registration order; Fabric API events also accept phased registration.
 */
public final class ServerTickEvents {
    private ServerTickEvents() {
    }

    public static final Event<StartTick> START_SERVER_TICK = EventFactory.createArrayBacked(StartTick.class, ls -> s -> { for (StartTick l : ls) l.onStartTick(s); });
    public static final Event<EndTick> END_SERVER_TICK = EventFactory.createArrayBacked(EndTick.class, ls -> s -> { for (EndTick l : ls) l.onEndTick(s); });
    public static final Event<StartWorldTick> START_WORLD_TICK = EventFactory.createArrayBacked(StartWorldTick.class, ls -> w -> { for (StartWorldTick l : ls) l.onStartTick(w); });
    public static final Event<EndWorldTick> END_WORLD_TICK = EventFactory.createArrayBacked(EndWorldTick.class, ls -> w -> { for (EndWorldTick l : ls) l.onEndTick(w); });

    @FunctionalInterface public interface StartTick { void onStartTick(MinecraftServer server); }
    @FunctionalInterface public interface EndTick { void onEndTick(MinecraftServer server); }
    @FunctionalInterface public interface StartWorldTick { void onStartTick(class_3218 world); }
    @FunctionalInterface public interface EndWorldTick { void onEndTick(class_3218 world); }
}
