// Stand-in for Fabric API's networking internals (not served by any registry): the in-process link between the one local client and the server; payloads cross it encoded and decoded with their registered codec.
package net.fabricmc.fabric.impl.networking;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.server.MinecraftServer;

public final class LocalNetworking {
    /** Sees every payload that crosses the link. */
    @FunctionalInterface
    public interface Tap {
        void crossed(boolean toServer, class_2960 id, class_3222 player, class_8710 payload);
    }

    /** The launcher may replace it; by default each crossing is printed as the host's log would show it. */
    public static volatile Tap tap = (toServer, id, player, payload) -> System.out.println(
            "[payload " + (toServer ? "c2s " : "s2c ") + id + (toServer ? " from " : " to ") + nameOf(player) + "]");

    public static final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> C2S_CODECS = new LinkedHashMap<>();
    public static final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> S2C_CODECS = new LinkedHashMap<>();

    private static volatile class_3222 localPlayer;

    private LocalNetworking() {
    }

    /**
     * Joins the local client: its player on the server side (the client is {@code class_310.method_1551()}). The server's
     * payload hook, which the player's connection (class_3244.method_52392) hands c2s payloads to, now delivers them to
     * the server receivers.
     */
    public static void connect(class_3222 serverPlayer) {
        localPlayer = serverPlayer;
        MinecraftServer.PAYLOADS = ServerPlayNetworking::receive;
    }

    public static void disconnect() {
        localPlayer = null;
    }

    /** The server-side player of the local client, or null when no client is in game. */
    public static class_3222 localPlayer() {
        return localPlayer;
    }

    /** The local client while it is in game, else null. */
    public static class_310 client() {
        class_310 client = class_310.method_1551();
        return localPlayer != null && client != null && client.field_1724 != null ? client : null;
    }

    public static class_2960 idOf(class_8710 payload) {
        return payload.method_56479().comp_2242();
    }

    /** Writes the payload into a fresh byte buffer with the codec registered for its id and reads it back, as the wire does. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> T carry(Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs, String direction, T payload) {
        class_2960 id = idOf(payload);
        class_9139<? super class_9129, T> codec = (class_9139<? super class_9129, T>) codecs.get(id);
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + id + " is not registered for " + direction);
        }
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        T decoded = codec.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + id + " was larger than I expected, found " + buf.readableBytes() + " bytes extra");
        }
        return decoded;
    }

    public static String nameOf(class_3222 player) {
        return player == null ? "?" : player.method_5477().getString();
    }
}
