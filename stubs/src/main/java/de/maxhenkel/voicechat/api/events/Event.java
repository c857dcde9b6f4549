// Stand-in for Simple Voice Chat's Event (not served by any registry): a voice chat event, which listeners may cancel.
package de.maxhenkel.voicechat.api.events;

public interface Event {
    boolean isCancellable();

    /** Cancels the event; false when it cannot be cancelled. */
    boolean cancel();

    boolean isCancelled();
}
