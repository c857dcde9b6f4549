// Stand-in for Fabric API's ClientCommandRegistrationCallback (not served by any registry): the client fires it with its client-side dispatcher.
package net.fabricmc.fabric.api.client.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

/** registryAccess (class_7157) has no stand-in: it travels as Object. */
@FunctionalInterface
public interface ClientCommandRegistrationCallback {
    Event<ClientCommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(ClientCommandRegistrationCallback.class, ls -> (dispatcher, access) -> {
        for (ClientCommandRegistrationCallback l : ls) l.register(dispatcher, access);
    });

    void register(CommandDispatcher<FabricClientCommandSource> dispatcher, Object registryAccess);
}
