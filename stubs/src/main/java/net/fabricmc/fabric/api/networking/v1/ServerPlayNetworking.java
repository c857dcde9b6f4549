// Stand-in for Fabric API's ServerPlayNetworking (not served by any registry): server receivers per payload id, and sending to a player through the in-process link.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ServerPlayNetworking() {
    }

    /** Registers the server's handler for a payload id; false when one is already registered. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static synchronized PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 id) {
        return RECEIVERS.remove(id);
    }

    public static synchronized Set<class_2960> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** True when the player's client listens for the id: only the local client has a connection. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> type) {
        return player != null && player == LocalNetworking.localPlayer() && LocalNetworking.client() != null
                && ClientPlayNetworking.getGlobalReceivers().contains(type.comp_2242());
    }

    public static boolean canSend(class_3222 player, class_2960 id) {
        return canSend(player, new class_8710.class_9154<>(id));
    }

    /** Encodes the payload with its registered codec; the decoded copy reaches the client receivers when the player is the local client's. */
    public static void send(class_3222 player, class_8710 payload) {
        class_8710 decoded = LocalNetworking.carry(LocalNetworking.S2C_CODECS, "play s2c", payload);
        LocalNetworking.tap.crossed(false, LocalNetworking.idOf(payload), player, payload);
        if (player != null && player == LocalNetworking.localPlayer()) {
            ClientPlayNetworking.receive(decoded);
        }
    }

    public static PacketSender getSender(class_3222 player) {
        return payload -> send(player, payload);
    }

    /** Hands a payload that arrived from the local client to the server receiver for its id. */
    @SuppressWarnings("unchecked")
    public static void receive(class_3222 sender, class_8710 payload) {
        PlayPayloadHandler<class_8710> handler;
        synchronized (ServerPlayNetworking.class) {
            handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(LocalNetworking.idOf(payload));
        }
        if (handler != null) {
            handler.receive(payload, new ContextImpl(sender));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();

        PacketSender responseSender();
    }

    private record ContextImpl(class_3222 player) implements Context {
        @Override public MinecraftServer server() { return player.method_5682(); }
        @Override public PacketSender responseSender() { return getSender(player); }
    }
}
