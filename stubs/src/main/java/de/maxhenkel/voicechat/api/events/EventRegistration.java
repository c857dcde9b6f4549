// Stand-in for Simple Voice Chat's EventRegistration (not served by any registry): plugins register their event listeners through it.
package de.maxhenkel.voicechat.api.events;

import java.util.function.Consumer;

public interface EventRegistration {
    /** Listeners with a higher priority run first. */
    <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent, int priority);

    default <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent) {
        registerEvent(eventClass, onEvent, 0);
    }
}
