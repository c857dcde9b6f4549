// Stand-in for Fabric API's EventFactory (not served by any registry): builds array-backed events from an invoker factory.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {
    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }

    /** With no listener the empty invoker answers, with one the listener itself, else the factory's invoker. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, T emptyInvoker, Function<T[], T> invokerFactory) {
        return new Event<>(type, listeners -> switch (listeners.length) {
            case 0 -> emptyInvoker;
            case 1 -> listeners[0];
            default -> invokerFactory.apply(listeners);
        });
    }
}
