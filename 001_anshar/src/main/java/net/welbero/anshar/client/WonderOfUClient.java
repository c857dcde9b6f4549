/*
 * Tracks short-lived illusions of other players and a slip state for the local player. Server
 * packets add or remove one illusion per owner UUID in a shared map. Each client tick counts
 * illusions down and drops expired ones, and each world render draws the owner's live model at the
 * stored position. While the local player's slip ticks are above zero, the tick pins the player in
 * place and clears every input, and the HUD paints an opaque black screen with a message. Nothing
 * runs until initialize registers these handlers.
 */
package net.welbero.anshar.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.component.WonderOfUComponent;
import net.welbero.anshar.network.WonderIllusionS2CPacket;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_761;

/**
 * Client-side state for Wonder of U illusions and the slip screen.
 * <p>
 * While slipping, the slip handler forces every movement-like input false each tick.
 */
public final class WonderOfUClient {
    /**
     * One illusion per owner; a new active packet for the same owner replaces the old entry. The
     * map is touched only on the client thread, because the packet receiver hands its work to
     * client.execute.
     */
    private static final Map<UUID, Illusion> ILLUSIONS = new HashMap<>();
    private static boolean initialized;

    private WonderOfUClient() {
    }

    public static void initialize() {
        // Both client entry points call this; only the first call registers.
        if (initialized) return;
        initialized = true;
        // The receiver hands the packet to the client thread, so receiveIllusion never runs
        // alongside tick or render.
        ClientPlayNetworking.registerGlobalReceiver(WonderIllusionS2CPacket.ID,
                (packet, context) -> context.client().execute(() -> receiveIllusion(packet)));

        ClientTickEvents.END_CLIENT_TICK.register(WonderOfUClient::tick);
        // Clearing on disconnect keeps illusions from one server showing up on the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> ILLUSIONS.clear());
        WorldRenderEvents.AFTER_ENTITIES.register(WonderOfUClient::renderIllusions);
        HudRenderCallback.EVENT.register((context, tickCounter) -> renderSlipOverlay(context));
    }

    /**
     * Needs a local player; with none loaded this is false, so neither the slip lock in tick nor
     * the overlay applies.
     */
    public static boolean isSlipping() {
        class_310 client = class_310.method_1551();
        return client.field_1724 != null && WonderOfUComponent.KEY.get(client.field_1724).getSlipTicks() > 0;
    }

    /**
     * An inactive packet removes the owner's illusion; an active one stores a fresh countdown.
     * With durationTicks 40 the entry lasts 40 client ticks, and with 0 or less it is dropped on
     * the next tick.
     */
    private static void receiveIllusion(WonderIllusionS2CPacket packet) {
        if (!packet.active()) {
            ILLUSIONS.remove(packet.owner());
            return;
        }

        ILLUSIONS.put(packet.owner(), new Illusion(packet.x(), packet.y(), packet.z(), packet.yaw(),
                packet.pitch(), packet.durationTicks()));
    }

    private static void tick(class_310 client) {
        // With no world loaded there is nothing to draw, so all illusions are discarded rather
        // than left counting.
        if (client.field_1687 == null) {
            ILLUSIONS.clear();
            return;
        }

        // The iterator's remove is used so entries can be dropped while walking the map without a
        // concurrent modification error.
        Iterator<Illusion> iterator = ILLUSIONS.values().iterator();
        while (iterator.hasNext()) {
            if (--iterator.next().ticks <= 0) {
                iterator.remove();
            }
        }

        if (!isSlipping() || client.field_1724 == null) {
            return;
        }

        // Hold the player at the slip position while the slip lasts.
        WonderOfUComponent welbero = WonderOfUComponent.KEY.get(client.field_1724);
        client.field_1724.method_5814(welbero.getSlipX(), welbero.getSlipY(), welbero.getSlipZ());
        // Velocity is zeroed as well, so momentum cannot carry the player off the slip position
        // between resets.
        client.field_1724.method_18799(class_243.field_1353);
        client.field_1724.field_3913.field_3905 = 0.0F;
        client.field_1724.field_3913.field_3907 = 0.0F;
        client.field_1724.field_3913.field_3910 = false;
        client.field_1724.field_3913.field_3909 = false;
        client.field_1724.field_3913.field_3908 = false;
        client.field_1724.field_3913.field_3906 = false;
        client.field_1724.field_3913.field_3904 = false;
        client.field_1724.field_3913.field_3903 = false;

        // Release held keys too, so they cannot keep feeding input while slipping.
        class_315 options = client.field_1690;
        options.field_1894.method_23481(false);
        options.field_1881.method_23481(false);
        options.field_1913.method_23481(false);
        options.field_1849.method_23481(false);
        options.field_1903.method_23481(false);
        options.field_1832.method_23481(false);
        options.field_1867.method_23481(false);
        options.field_1886.method_23481(false);
        options.field_1904.method_23481(false);
        options.field_1871.method_23481(false);
    }

    /**
     * Positions are turned into camera-relative offsets because the entity render call draws
     * relative to the camera. For example, an illusion at x 100.0 with the camera at x 98.5 is
     * drawn at relativeX 1.5.
     */
    private static void renderIllusions(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_4587 matrices = context.matrixStack();
        class_4597 consumers = context.consumers();
        if (client.field_1687 == null || matrices == null || consumers == null || ILLUSIONS.isEmpty()) {
            return;
        }

        class_243 camera = context.camera().method_19326();
        float tickDelta = context.tickCounter().method_60637(false);
        for (Map.Entry<UUID, Illusion> entry : ILLUSIONS.entrySet()) {
            // The owner must be loaded in the client world to borrow its model; otherwise the
            // illusion is skipped this frame but keeps counting down.
            class_1657 actor = client.field_1687.method_18470(entry.getKey());
            if (actor == null || actor.method_31481()) {
                continue;
            }

            Illusion illusion = entry.getValue();
            double relativeX = illusion.x - camera.field_1352;
            double relativeY = illusion.y - camera.field_1351;
            double relativeZ = illusion.z - camera.field_1350;

            // Light is sampled at the block that contains the illusion, not at the owner's real
            // position.
            int light = class_761.method_23794(client.field_1687,
                    class_2338.method_49637(illusion.x, illusion.y, illusion.z));

            // Draw the owner's model at the illusion's position and yaw. The renderer reads the
            // body and head yaw from the entity, so they are set for this draw and restored after.
            float bodyYaw = actor.field_6283;
            float prevBodyYaw = actor.field_6220;
            float headYaw = actor.field_6241;
            float prevHeadYaw = actor.field_6259;
            actor.field_6283 = illusion.yaw;
            actor.field_6220 = illusion.yaw;
            actor.field_6241 = illusion.yaw;
            actor.field_6259 = illusion.yaw;
            // The finally block puts the real yaw values back even if rendering throws, so the
            // live entity is never left turned.
            try {
                client.method_1561().method_3954(actor, relativeX, relativeY, relativeZ,
                        illusion.yaw, tickDelta, matrices, consumers, light);
            } finally {
                actor.field_6283 = bodyYaw;
                actor.field_6220 = prevBodyYaw;
                actor.field_6241 = headYaw;
                actor.field_6259 = prevHeadYaw;
            }
        }
    }

    private static void renderSlipOverlay(class_332 context) {
        if (!isSlipping()) {
            return;
        }

        class_310 client = class_310.method_1551();
        int width = context.method_51421();
        int height = context.method_51443();
        // An opaque full-screen fill hides the world entirely. The text is centred vertically as
        // (height - font height) / 2; with height 240 and a font height of 9 it lands at y 115.
        context.method_25294(0, 0, width, height, 0xFF000000);
        context.method_27534(client.field_1772,
                class_2561.method_43471("event.wonder_of_u.slip_screen"), width / 2,
                (height - client.field_1772.field_2000) / 2, 0xFFAA0000);
    }

    /**
     * Position and yaw are fixed when the packet arrives; only ticks changes, counted down by
     * tick.
     */
    private static final class Illusion {
        private final double x;
        private final double y;
        private final double z;
        private final float yaw;
        private final float pitch;
        private int ticks;

        private Illusion(double x, double y, double z, float yaw, float pitch, int ticks) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.pitch = pitch;
            this.ticks = ticks;
        }
    }
}
