/*
 * Registers the presentation payload types at startup and turns Springtrap actions into animation
 * packets sent to the acting player and to everyone tracking them. action rejects players who fail
 * the Springtrap and state checks, then throttles repeats per player through LAST_USE, which holds
 * the tick and action of the last packet sent. Disconnect and server-stop hooks drop that state so
 * it does not outlive the player or the server.
 */
package net.welbero.anshar.presentation;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.FinalAgentService;
import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.network.GamblerItemResultS2CPacket;
import net.welbero.anshar.network.GamblerPresentationS2CPacket;
import net.welbero.anshar.network.ItemUseAnimationS2CPacket;
import net.welbero.anshar.network.RoundAnnouncementS2CPacket;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_2960;
import net.minecraft.class_3222;

public final class PresentationEvents implements ModInitializer {
    /**
     * Keyed by player UUID; it is written only when a packet is actually sent, and action reads it
     * to decide whether a new action is suppressed.
     */
    private static final Map<UUID, Use> LAST_USE = new HashMap<>();
    public void onInitialize() {
        FinalAgentService.initialize();
        PayloadTypeRegistry.playS2C().register(RoundAnnouncementS2CPacket.ID, RoundAnnouncementS2CPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(ItemUseAnimationS2CPacket.ID, ItemUseAnimationS2CPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(GamblerItemResultS2CPacket.ID, GamblerItemResultS2CPacket.CODEC);
        PayloadTypeRegistry.playS2C().register(GamblerPresentationS2CPacket.ID, GamblerPresentationS2CPacket.CODEC);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> LAST_USE.remove(handler.field_14140.method_5667()));
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> LAST_USE.clear());
    }

    public static void used(class_3222 player, class_2960 item, class_1268 hand) {
        // Every plain use is reported as INTERACT, the lowest priority, and the boolean result of
        // action is discarded.
        action(player, SpringtrapAction.INTERACT, hand);
    }

    public static boolean action(class_3222 player, SpringtrapAction action, class_1268 hand) {
        if(!SpringtrapService.isSpringtrap(player) || !player.method_5805() || player.method_7325()) return false;
        var previous = LAST_USE.get(player.method_5667());
        // Suppress a repeat within 4 ticks unless the new action outranks the previous one
        if(previous != null && player.field_6012 >= previous.tick() && player.field_6012 - previous.tick() < 4 &&
           action.priority() <= previous.action().priority()) return false;
        // Recording only after the throttle passes means suppressed attempts do not extend the
        // window: with ATTACK sent at tick 100, INTERACT at 102 is dropped and leaves the record
        // at tick 100, so INTERACT at 104 is sent because the gap has reached 4.
        LAST_USE.put(player.method_5667(), new Use(player.field_6012, action));
        var payload = new ItemUseAnimationS2CPacket(player.method_5667(), action, hand);
        for(var observer : PlayerLookup.tracking(player)) if(ServerPlayNetworking.canSend(observer, payload.method_56479())) ServerPlayNetworking.send(observer, payload);
        // The acting player gets the packet separately, after the tracking observers, and each
        // recipient only if their connection can receive this payload type.
        if(ServerPlayNetworking.canSend(player, payload.method_56479())) ServerPlayNetworking.send(player, payload);
        return true;
    }

    private record Use(int tick, SpringtrapAction action) {}
}
