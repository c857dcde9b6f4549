// Stand-in for Fabric API's ScreenEvents (not served by any registry): the after-init event and per-screen tick/render events the client fires.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * Each screen's tick and render events live in weak maps for as long as the screen is reachable;
 * Fabric API also offers BEFORE_INIT and remove(screen) events, which this stub lacks.
 */
public final class ScreenEvents {
    private static final Map<class_437, Event<AfterTick>> AFTER_TICK = new WeakHashMap<>();
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = new WeakHashMap<>();

    private ScreenEvents() {
    }

    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, ls -> (client, screen, w, h) -> {
        for (AfterInit l : ls) l.afterInit(client, screen, w, h);
    });

    public static synchronized Event<AfterTick> afterTick(class_437 screen) {
        return AFTER_TICK.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterTick.class, ls -> open -> {
            for (AfterTick l : ls) l.afterTick(open);
        }));
    }

    public static synchronized Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, s -> EventFactory.createArrayBacked(AfterRender.class, ls -> (open, context, x, y, delta) -> {
            for (AfterRender l : ls) l.afterRender(open, context, x, y, delta);
        }));
    }

    @FunctionalInterface public interface AfterInit { void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight); }
    @FunctionalInterface public interface AfterTick { void afterTick(class_437 screen); }
    @FunctionalInterface public interface AfterRender { void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta); }
}
