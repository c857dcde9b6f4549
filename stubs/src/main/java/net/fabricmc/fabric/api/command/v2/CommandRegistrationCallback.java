// Stand-in for Fabric API's CommandRegistrationCallback (not served by any registry): the host fires it with its command dispatcher.
package net.fabricmc.fabric.api.command.v2;

import com.mojang.brigadier.CommandDispatcher;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;

/** registryAccess (class_7157) and environment (class_2170.class_5364) have no stand-in: they travel as Object. */
@FunctionalInterface
public interface CommandRegistrationCallback {
    Event<CommandRegistrationCallback> EVENT = EventFactory.createArrayBacked(CommandRegistrationCallback.class, ls -> (dispatcher, access, environment) -> {
        for (CommandRegistrationCallback l : ls) l.register(dispatcher, access, environment);
    });

    void register(CommandDispatcher<class_2168> dispatcher, Object registryAccess, Object environment);
}
