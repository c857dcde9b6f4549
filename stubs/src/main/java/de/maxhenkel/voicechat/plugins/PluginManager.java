// Stand-in for Simple Voice Chat's PluginManager (not served by any registry): loads the voicechat entrypoints and dispatches events to their listeners by priority.
package de.maxhenkel.voicechat.plugins;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

import de.maxhenkel.voicechat.api.VoicechatApi;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.events.ClientSoundEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;

public final class PluginManager {
    private record Listener(Class<?> type, Consumer<Event> onEvent, int priority) {
    }

    private static final List<VoicechatPlugin> PLUGINS = new ArrayList<>();
    private static final List<Listener> LISTENERS = new ArrayList<>();
    private static final VoicechatApi API = new VoicechatApi() {
    };

    private PluginManager() {
    }

    /** Runs a voicechat entrypoint: initialize, then registerEvents. */
    @SuppressWarnings("unchecked")
    public static synchronized void load(VoicechatPlugin plugin) {
        plugin.initialize(API);
        plugin.registerEvents(new EventRegistration() {
            @Override
            public <T extends Event> void registerEvent(Class<T> eventClass, Consumer<T> onEvent, int priority) {
                LISTENERS.add(new Listener(eventClass, (Consumer<Event>) onEvent, priority));
                LISTENERS.sort(Comparator.comparingInt(Listener::priority).reversed());
            }
        });
        PLUGINS.add(plugin);
    }

    public static synchronized List<VoicechatPlugin> plugins() {
        return List.copyOf(PLUGINS);
    }

    /** Hands the event to every listener for its type, highest priority first; stops once it is cancelled. True when not cancelled. */
    public static boolean dispatch(Event event) {
        List<Listener> listeners;
        synchronized (PluginManager.class) {
            listeners = List.copyOf(LISTENERS);
        }
        for (Listener listener : listeners) {
            if (!listener.type().isInstance(event)) continue;
            listener.onEvent().accept(event);
            if (event.isCancelled()) return false;
        }
        return true;
    }

    /** The microphone produced a frame: the audio that would be sent, or null when a listener cancelled it. */
    public static short[] onClientSound(short[] audio, boolean whispering) {
        ClientSoundEvent event = new ClientSoundEvent(audio, whispering);
        return dispatch(event) ? event.getRawAudio() : null;
    }
}
