/*
 * Registers client handlers for ability effects: the RING, STREAK and SMOKE particle types get
 * factories that return null, so spawning them builds no particle of its own, and each
 * AbilityFxS2CPacket goes to PhotonFxClient.legacy on the client's executor.
 */
package net.welbero.anshar.client.presentation;

import java.util.List;

import net.welbero.anshar.network.AbilityFxS2CPacket;
import net.welbero.anshar.visual.AbilityFxTypes;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleFactoryRegistry;

public final class AbilityFxClient {
    private AbilityFxClient() {
    }

    public static void initialize() {
        for (var type : List.of(AbilityFxTypes.RING, AbilityFxTypes.STREAK, AbilityFxTypes.SMOKE)) {
            ParticleFactoryRegistry.getInstance()
                .register(type, sprites -> (effect, world, x, y, z, vx, vy, vz) -> null);
        }
        ClientPlayNetworking.registerGlobalReceiver(AbilityFxS2CPacket.ID, (packet, context) ->
            context.client().execute(() -> PhotonFxClient.legacy(packet)));
    }
}
