/*
 * Shows server round announcements one at a time as a centered HUD panel. Packets arrive through a
 * global receiver and are handled on the client thread. They are kept only if they match the
 * current dimension, and they are queued per world and round. Each client tick advances the shown
 * entry, which stays for 80 ticks, then pops the next and plays a sound. The HUD callback draws
 * the current entry with a fade in and out. Disconnecting, changing world or starting a new round
 * empties the queue.
 */
package net.welbero.anshar.client.presentation;

import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

import net.welbero.anshar.network.RoundAnnouncementS2CPacket;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_5481;
import net.minecraft.class_638;

public final class RoundAnnouncementClient {
    private static final int DURATION = 80;
    private static final int MAX_PENDING = 128;
    private static final ArrayDeque<RoundAnnouncementS2CPacket> PENDING = new ArrayDeque<>();
    private static class_638 world;
    private static UUID round;
    private static RoundAnnouncementS2CPacket current;
    private static int age;
    private static boolean initialized;

    private RoundAnnouncementClient() {}

    public static void initialize() {
        // Guards against registering the receiver and event callbacks twice.
        if (initialized) return;
        initialized = true;
        ClientPlayNetworking.registerGlobalReceiver(RoundAnnouncementS2CPacket.ID, (packet, context) -> context.client().execute(() -> receive(context.client(), packet)));
        ClientTickEvents.END_CLIENT_TICK.register(RoundAnnouncementClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
        HudRenderCallback.EVENT.register((context, tickCounter) -> render(context));
    }

    private static void receive(class_310 client, RoundAnnouncementS2CPacket packet) {
        // Packets for another dimension than the current world's are dropped, not queued.
        if (client.field_1687 == null || !packet.dimension().equals(client.field_1687.method_27983().method_29177())) return;
        if (packet.clear()) {
            // A clear packet for another round is ignored, so it cannot wipe the active round's
            // queue.
            if (packet.round().equals(round)) clear();
            return;
        }
        // A new world or round id discards everything queued or shown for the previous one before
        // the packet is queued.
        if (world != client.field_1687 || !packet.round().equals(round)) {
            clear();
            world = client.field_1687;
            round = packet.round();
        }
        // Beyond 128 queued entries, new packets are silently dropped.
        if (PENDING.size() < MAX_PENDING) PENDING.addLast(packet);
    }

    private static void tick(class_310 client) {
        // world is null until the first accepted packet and after any clear, so idle ticks do
        // nothing.
        if (world == null) return;
        if (client.field_1687 != world || client.field_1724 == null) {
            clear();
            return;
        }
        // The next entry is popped on the same tick the previous one expires, so there is no gap
        // between announcements.
        if (current != null && ++age >= DURATION) current = null;
        if (current == null && !PENDING.isEmpty()) {
            current = PENDING.removeFirst();
            age = 0;
            client.method_1483().method_4873(class_1109.method_4757(class_3417.field_26980, 0.75F, 0.5F));
        }
    }

    private static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        if (current == null || client.field_1687 != world || client.field_1690.field_1842) return;
        // Fades in over the first 10 ticks and out over the last 15. Example: age 5 gives 0.5 (a =
        // 127), and age 70 gives 10/15, about 0.67 (a = 170).
        float alpha = Math.min(1F, Math.min(age / 10.0F, (DURATION - age) / 15.0F));
        int a = (int) (255 * alpha);
        // Skips near-invisible frames, including age 0.
        if (a < 5) return;
        // The panel is the screen width minus a 32-pixel margin, clamped to 40–440. Text wraps 28
        // pixels narrower, with at least 20.
        int width = Math.min(440, Math.max(40, context.method_51421() - 32));
        int x = (context.method_51421() - width) / 2;
        List<class_5481> lines = client.field_1772.method_1728(current.message(), Math.max(20, width - 28));
        // 32 pixels for the title and padding, plus 12 per wrapped line.
        int height = 32 + lines.size() * 12;
        int y = (context.method_51443() - height) / 2;
        int text = (a << 24) | 0xF4E9DC;
        int color = brighten(current.color());
        // A translucent dark background, with a 2-pixel top stripe in the brightened packet color.
        context.method_25294(x, y, x + width, y + height, ((int) (190 * alpha) << 24) | 0x100E15);
        context.method_25294(x, y, x + width, y + 2, (a << 24) | color);
        class_2561 title = class_2561.method_43471("hud.anshar.round_announcement");
        context.method_27535(client.field_1772, title, (context.method_51421() - client.field_1772.method_27525(title)) / 2, y + 8, (a << 24) | color);
        int lineY = y + 24;
        for (class_5481 line : lines) {
            context.method_35720(client.field_1772, line, (context.method_51421() - client.field_1772.method_30880(line)) / 2, lineY, text);
            lineY += 12;
        }
    }
    // Lifts all channels equally so the brightest one reaches at least 130.
    private static int brighten(int color) {
        int r = (color >> 16) & 0xFF, g = (color >> 8) & 0xFF, b = color & 0xFF;
        int boost = Math.max(0, 130 - Math.max(r, Math.max(g, b)));
        // Example: 0x204060 has a brightest channel of 96, so the boost is 34 and the result is
        // 0x426282. The alpha byte is always dropped.
        return boost <= 0 ? color & 0xFFFFFF : ((r + boost) << 16) | ((g + boost) << 8) | (b + boost);
    }
    private static void clear() { PENDING.clear(); current = null; world = null; round = null; age = 0; }
}
