// Stand-in for Fabric API's ServerMessageEvents (not served by any registry): chat/command message vetoes (any false blocks) and the chat broadcast event.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2168;
import net.minecraft.class_3222;
import net.minecraft.class_7471;

/** The message parameters (Minecraft's MessageType.Parameters, class_2556.class_7602) have no stand-in: they travel as Object. */
public final class ServerMessageEvents {
    private ServerMessageEvents() {
    }

    public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = EventFactory.createArrayBacked(AllowChatMessage.class, ls -> (message, sender, params) -> {
        for (AllowChatMessage l : ls) if (!l.allowChatMessage(message, sender, params)) return false;
        return true;
    });
    public static final Event<AllowCommandMessage> ALLOW_COMMAND_MESSAGE = EventFactory.createArrayBacked(AllowCommandMessage.class, ls -> (message, source, params) -> {
        for (AllowCommandMessage l : ls) if (!l.allowCommandMessage(message, source, params)) return false;
        return true;
    });
    public static final Event<ChatMessage> CHAT_MESSAGE = EventFactory.createArrayBacked(ChatMessage.class, ls -> (message, sender, params) -> {
        for (ChatMessage l : ls) l.onChatMessage(message, sender, params);
    });

    @FunctionalInterface public interface AllowChatMessage { boolean allowChatMessage(class_7471 message, class_3222 sender, Object params); }
    @FunctionalInterface public interface AllowCommandMessage { boolean allowCommandMessage(class_7471 message, class_2168 source, Object params); }
    @FunctionalInterface public interface ChatMessage { void onChatMessage(class_7471 message, class_3222 sender, Object params); }
}
