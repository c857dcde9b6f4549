// Stand-in for StarRailExpress's meeting start event (not served by any registry): tells listeners a meeting was called.
package io.wifi.starrailexpress.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

@FunctionalInterface
public interface MeetingStartEvent {
    Event<MeetingStartEvent> EVENT = EventFactory.createArrayBacked(MeetingStartEvent.class,
            listeners -> (world, caller) -> { for (MeetingStartEvent listener : listeners) listener.onMeetingStart(world, caller); });

    void onMeetingStart(class_3218 world, class_3222 caller);
}
