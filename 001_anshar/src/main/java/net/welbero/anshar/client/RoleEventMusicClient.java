/*
 * Plays looping role-event music when the server asks and stops it on request, when the world
 * changes, when the game leaves ACTIVE, or on disconnect. The packet handler queues its work onto
 * the client thread, where it replaces any current Track and records the world it started in. The
 * tick handler compares against that world every tick. active and world are shared by all the
 * handlers and reset together in stop.
 */
package net.welbero.anshar.client;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.network.RoleEventMusicS2CPacket;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_7923;

public final class RoleEventMusicClient {
    /**
     * Currently playing track, or null; at most one plays at a time.
     */
    private static Track active;
    private static class_638 world;

    private RoleEventMusicClient() {
    }

    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(RoleEventMusicS2CPacket.ID,
                (RoleEventMusicS2CPacket packet, ClientPlayNetworking.Context context) -> {
            context.client().execute(() -> {
                // A stop request ends the track only if it names the sound now playing, so a stale
                // stop does not cut off a newer track.
                if (!packet.playing()) {
                    if (active != null && active.method_4775().equals(packet.sound())) {
                        stop();
                    }
                    return;
                }
                // Sound ids missing from the registry are ignored, and any current track keeps
                // playing.
                if (!class_7923.field_41172.method_10250(packet.sound())) {
                    return;
                }
                // The previous track is stopped first so only one plays.
                stop();
                world = context.client().field_1687;
                active = new Track(class_7923.field_41172.method_10223(packet.sound()));
                context.client().method_1538().method_4859();
                context.client().method_1483().method_4873(active);
            });
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Stops when the world differs from the one recorded at start, when there is no world
            // or bridge, or when the game status is anything but ACTIVE.
            if (active != null && (client.field_1687 != world || client.field_1687 == null
                    || AnsharBridge.get() == null
                    || AnsharBridge.require().world(client.field_1687).gameStatus() != BridgeGameStatus.ACTIVE)) {
                stop();
            }
        });
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> stop());
    }

    private static void stop() {
        if (active != null) {
            class_310.method_1551().method_1483().method_4870(active);
        }
        active = null;
        world = null;
    }

    private static final class Track extends class_1101 {
        /**
         * Counts only the updates made while not muted; drives the fade-in.
         */
        private int age;

        private Track(class_3414 sound) {
            super(sound, class_3419.field_15250, class_5819.method_43047());
            field_5446 = true;
            field_5451 = 0;
            field_18936 = true;
            field_5440 = class_1113.class_1114.field_5478;
            // Starts quiet; method_16896 overwrites this value from its first call.
            field_5442 = 0.05F;
        }

        @Override
        public boolean method_4785() { return true; }

        /**
         * Volume is age/25 capped at 0.8, giving 0.4 after 10 counted updates and 0.8 from the
         * 20th; age advances only while FatedShowdownMusic is not playing, so the fade resumes
         * where it left off.
         */
        @Override
        public void method_16896() {
            class_310.method_1551().method_1538().method_4859();
            // Muted while the showdown music plays, otherwise fades in up to 0.8.
            field_5442 = FatedShowdownMusic.isPlaying() ? 0F
                    : Math.min(0.8F, ++age / 25F);
        }
    }
}
