// Stand-in for StarRailExpress's meeting end event (not served by any registry): tells listeners a meeting ended.
package io.wifi.starrailexpress.event;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_3218;

@FunctionalInterface
public interface MeetingEndEvent {
    Event<MeetingEndEvent> EVENT = EventFactory.createArrayBacked(MeetingEndEvent.class,
            listeners -> world -> { for (MeetingEndEvent listener : listeners) listener.onMeetingEnd(world); });

    void onMeetingEnd(class_3218 world);
}
