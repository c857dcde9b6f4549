// Stand-in for Fabric API's ClientPlayNetworking (not served by any registry): client receivers per payload id, and sending to the server through the in-process link.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.LocalNetworking;
import net.minecraft.class_2817;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    /** Registers the client's handler for a payload id; false when one is already registered. As Fabric does, an id without a registered server-to-client payload type is refused. */
    public static synchronized <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (!LocalNetworking.S2C_CODECS.containsKey(type.comp_2242())) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type.comp_2242() + "\" for CLIENTBOUND PLAY");
        }
        return RECEIVERS.putIfAbsent(type.comp_2242(), handler) == null;
    }

    public static synchronized PlayPayloadHandler<?> unregisterGlobalReceiver(class_2960 id) {
        return RECEIVERS.remove(id);
    }

    public static synchronized Set<class_2960> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /** True while in game and the server listens for the id. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return LocalNetworking.client() != null && ServerPlayNetworking.getGlobalReceivers().contains(type.comp_2242());
    }

    public static boolean canSend(class_2960 id) {
        return canSend(new class_8710.class_9154<>(id));
    }

    /**
     * Encodes the payload with its registered codec; the decoded copy goes to the local player's connection on the server
     * (which may drop it), and from there to the server receiver, with the local player as sender.
     */
    public static void send(class_8710 payload) {
        class_3222 sender = LocalNetworking.localPlayer();
        if (sender == null || LocalNetworking.client() == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_8710 decoded = LocalNetworking.carry(LocalNetworking.C2S_CODECS, "play c2s", payload);
        LocalNetworking.tap.crossed(true, LocalNetworking.idOf(payload), sender, payload);
        if (sender.field_13987 != null) {
            sender.field_13987.method_52392(new class_2817(decoded));
        } else {
            ServerPlayNetworking.receive(sender, decoded);
        }
    }

    public static PacketSender getSender() {
        return ClientPlayNetworking::send;
    }

    /** Hands a payload that arrived from the server to the client receiver for its id. */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        class_310 client = LocalNetworking.client();
        PlayPayloadHandler<class_8710> handler;
        synchronized (ClientPlayNetworking.class) {
            handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(LocalNetworking.idOf(payload));
        }
        if (client != null && handler != null) {
            handler.receive(payload, new ContextImpl(client));
        }
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }

    private record ContextImpl(class_310 client) implements Context {
        @Override public class_746 player() { return client.field_1724; }
        @Override public PacketSender responseSender() { return getSender(); }
    }
}
