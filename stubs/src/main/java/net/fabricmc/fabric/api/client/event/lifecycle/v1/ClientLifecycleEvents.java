// Stand-in for Fabric API's ClientLifecycleEvents (not served by any registry): client start/stop events the host fires.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;

/**
 * Listeners run only in registration order; Fabric API events also accept phased registration.
 */
public final class ClientLifecycleEvents {
    private ClientLifecycleEvents() {
    }

    public static final Event<ClientStarted> CLIENT_STARTED = EventFactory.createArrayBacked(ClientStarted.class, ls -> c -> { for (ClientStarted l : ls) l.onClientStarted(c); });
    public static final Event<ClientStopping> CLIENT_STOPPING = EventFactory.createArrayBacked(ClientStopping.class, ls -> c -> { for (ClientStopping l : ls) l.onClientStopping(c); });

    @FunctionalInterface public interface ClientStarted { void onClientStarted(class_310 client); }
    @FunctionalInterface public interface ClientStopping { void onClientStopping(class_310 client); }
}
