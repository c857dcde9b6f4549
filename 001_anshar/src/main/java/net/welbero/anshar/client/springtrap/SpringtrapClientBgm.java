/*
 * Plays one looping chase music instance on the client and fades it in or out. update checks the
 * current world and game state: if the world changed, the music is reset, and if the player, the
 * bridge, survival-alive status or an active game is missing, it is stopped. Otherwise it starts a
 * ChaseSound when the world component lists the local player as a chase listener. When that stops,
 * the sound fades itself out. initialize hooks reset to disconnect and client shutdown, and its
 * flag keeps the hooks from being registered twice.
 */
package net.welbero.anshar.client.springtrap;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_638;

public final class SpringtrapClientBgm {
    private static ChaseSound current;
    private static class_638 world;
    private static int retryTicks;
    private static boolean initialized;

    private SpringtrapClientBgm() {
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset(client));
        ClientLifecycleEvents.CLIENT_STOPPING.register(SpringtrapClientBgm::reset);
    }

    public static void reset(class_310 client) {
        if (current != null) {
            client.method_1483().method_4870(current);
            current = null;
        }
        world = null;
        retryTicks = 0;
    }

    public static void update(class_310 client) {
        if (world != client.field_1687) {
            reset(client);
            world = client.field_1687;
        }
        GameBridge bridge = AnsharBridge.get();
        if (client.field_1724 == null || world == null || bridge == null
                || !bridge.isPlayerAliveAndSurvival(client.field_1724)
                || bridge.world(world).gameStatus() != BridgeGameStatus.ACTIVE) {
            reset(client);
            return;
        }
        // While client.method_1493() is true, the sound and the retry counter are left exactly as
        // they are.
        if (client.method_1493()) {
            return;
        }
        boolean active = SpringtrapWorldComponent.KEY.get(world).isChaseListener(client.field_1724.method_5667());
        // With the category level at zero or below, the sound is dropped and the retry counter is
        // cleared, so music can start on the first update after the level rises again.
        if (client.field_1690.method_1630(class_3419.field_15250) <= 0.0F) {
            if (current != null) {
                client.method_1483().method_4870(current);
                current = null;
            }
            retryTicks = 0;
            return;
        }
        // After a start, 20 updates pass before the sound manager is asked whether the sound is
        // still active, and before another sound may be started.
        if (retryTicks > 0) {
            retryTicks--;
        }
        if (current != null) {
            current.chasing = active;
            // The sound is discarded once it reports done, or once the retry window has passed and
            // the sound manager no longer reports it.
            if (current.method_4793() || retryTicks == 0 && !client.method_1483().method_4877(current)) {
                client.method_1483().method_4870(current);
                current = null;
            }
        }
        if (active && current == null && retryTicks == 0) {
            current = new ChaseSound();
            client.method_1483().method_4873(current);
            retryTicks = 20;
        }
    }

    private static final class ChaseSound extends class_1101 {
        private boolean chasing = true;

        private ChaseSound() {
            super(AnsharSounds.SPRINGTRAP_FRENZY_BGM, class_3419.field_15250, class_1113.method_43221());
            field_5446 = true;
            field_5451 = 0;
            field_18936 = true;
            field_5440 = class_1113.class_1114.field_5478;
            field_5442 = 0.01F;
            field_5441 = 1.0F;
        }

        @Override
        public void method_16896() {
            // Fades in by 0.05 per tick, reaching 1.0 on the 20th tick from 0.01, and fades out by
            // 0.025 per tick, taking 40 ticks from 1.0. At zero it stops itself so update can drop
            // it.
            field_5442 = chasing ? Math.min(1.0F, field_5442 + 0.05F) : Math.max(0.0F, field_5442 - 0.025F);
            if (!chasing && field_5442 <= 0.0F) {
                method_24876();
            }
        }

        @Override
        public boolean method_4785() {
            return true;
        }
    }
}
