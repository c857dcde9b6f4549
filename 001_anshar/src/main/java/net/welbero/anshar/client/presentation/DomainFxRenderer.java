/*
 * Draws client-side domain effects for the "gojo" and "sukuna" profiles. receive creates or
 * refreshes one Domain per actor UUID from PhotonFxS2CPacket data. tick ages each entry and drops
 * it when its countdown ends or, for non-preview entries, when its actor stops qualifying. render,
 * hooked to AFTER_ENTITIES, draws every entry in the current world as a tinted hemisphere plus a
 * profile-specific scene. All three share the static LIVE map, which never holds more than four
 * entries.
 */
package net.welbero.anshar.client.presentation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.network.PhotonFxS2CPacket;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_7833;

public final class DomainFxRenderer {
    /**
     * Mutable per-actor state. world, actor, profile, preview and yaw are fixed at creation, while
     * center, radius and remaining are refreshed by every packet. age counts the ticks the entry
     * has survived and drives the animation; remaining counts down to removal.
     */
    private static final class Domain {
        final class_638 world;
        final UUID actor;
        final String profile;
        final boolean preview;
        final float yaw;
        class_243 center;
        float radius;
        int remaining;
        int age;

        Domain(class_638 world, PhotonFxS2CPacket packet, boolean preview) {
            this.world = world;
            actor = packet.actor();
            profile = packet.profile();
            this.preview = preview;
            yaw = packet.yaw();
            center = packet.center();
        }
    }

    /**
     * Texture locations for the two scenes: VOID is drawn by voidScene and SHRINE by shrineScene.
     */
    private static final class_2960 VOID = class_2960.method_60655("anshar",
        "textures/effect/unlimited_void.png");
    private static final class_2960 SHRINE = class_2960.method_60655("anshar",
        "textures/effect/malevolent_shrine.png");
    /**
     * Keyed by actor UUID in insertion order; receive relies on that order to evict the
     * earliest-inserted entry.
     */
    private static final Map<UUID, Domain> LIVE = new LinkedHashMap<>();
    private static final double TAU = Math.PI * 2.0;

    private DomainFxRenderer() {
    }

    public static void initialize() {
        WorldRenderEvents.AFTER_ENTITIES.register(DomainFxRenderer::render);
    }

    /**
     * Only these two profiles are handled, and receive ignores all others. A null profile throws
     * here, because equals is called on it.
     */
    public static boolean supports(String profile) {
        return profile.equals("gojo") || profile.equals("sukuna");
    }

    public static void clear() {
        LIVE.clear();
    }

    /**
     * An entry is reused only when its world, profile and preview flag all match the packet.
     * Otherwise a fresh Domain with age 0 takes its place.
     */
    public static void receive(class_638 world, PhotonFxS2CPacket packet, boolean preview) {
        if (!supports(packet.profile())) return;
        var domain = LIVE.get(packet.actor());
        if (domain == null || domain.world != world || !domain.profile.equals(packet.profile())
            || domain.preview != preview) {
            // Example: with four actors held, a packet from a fifth actor removes the first key
            // the iterator yields and then adds the new one. A known actor whose entry is replaced
            // causes no eviction. Because put on an existing key keeps that key's position in a
            // LinkedHashMap, the actor also keeps its place in eviction order.
            if (domain == null && LIVE.size() >= 4) LIVE.remove(LIVE.keySet().iterator().next());
            domain = new Domain(world, packet, preview);
            LIVE.put(packet.actor(), domain);
        }
        // Every accepted packet restarts the countdown and moves the domain. age is kept for a
        // reused entry, so its fade-in is not replayed.
        domain.remaining = packet.duration();
        domain.radius = packet.radius();
        domain.center = packet.center();
    }

    /**
     * Runs once per client tick. While active is false, every non-preview domain is dropped.
     * Preview domains skip the actor checks and expire only by countdown, world change or
     * distance.
     */
    public static void tick(class_310 client, boolean active) {
        // While effects are suppressed, entries are discarded rather than paused, so nothing
        // resumes when suppression ends.
        if (WatheExtendedCompat.suppressClientAbilityEffects()) {
            clear();
            return;
        }
        LIVE.values().removeIf(domain -> {
            var actor = client.field_1687.method_18470(domain.actor);
            // The condition short-circuits, so remaining is decremented only while the world still
            // matches. A non-preview domain is also removed when its actor is null, fails
            // method_5805, passes method_7325, or fails the bridge's isPlayerAliveAndSurvival
            // check (skipped when AnsharBridge.get() is null). It is removed too when the actor is
            // not client.field_1724 and JackOBonnieService.visible is false.
            if (domain.world != client.field_1687 || --domain.remaining <= 0
                || (!domain.preview && (!active || actor == null || !actor.method_5805()
                || actor.method_7325()
                || (AnsharBridge.get() != null && !AnsharBridge.require().isPlayerAliveAndSurvival(actor))
                || actor != client.field_1724 && !JackOBonnieService.visible(actor)))) return true;
            domain.age++;
            // A non-preview domain follows its actor's method_19538 every tick, and the 1024.0
            // distance test uses that updated center. A preview domain stays where its last packet
            // put it.
            if (!domain.preview && actor != null) domain.center = actor.method_19538();
            return client.field_1724.method_5707(domain.center) > 1024.0;
        });
    }

    private static void render(WorldRenderContext context) {
        if (LIVE.isEmpty() || context.matrixStack() == null || context.consumers() == null
            || WatheExtendedCompat.suppressClientAbilityEffects()) return;
        var matrices = context.matrixStack();
        var camera = context.camera().method_19326();
        var delta = context.tickCounter().method_60637(false);
        // Ultra-performance mode lowers detail: 24 rather than 48 dome segments, 24 rather than 64
        // void rays, and 12 rather than 36 shrine slashes.
        boolean reduced = WatheExtendedCompat.ultraPerformance();
        for (var domain : LIVE.values()) {
            if (domain.world != context.world()) continue;
            float age = domain.age + delta;
            // Fades in over the first 8 ticks of age and out over the last 4 of remaining, both
            // using the partial tick. Example: age 2, remaining 2 and delta 0.5 give min(1, 2.5/8)
            // = 0.3125 times min(1, 1.5/4) = 0.375, about 0.117. In mid-life both factors cap at
            // 1.
            float opacity = Math.min(1.0F, age / 8.0F) * Math.min(1.0F, (domain.remaining - delta) / 4.0F);
            matrices.method_22903();
            // Offsetting by center minus camera lets every helper below work in coordinates around
            // the domain's center. The rotation that follows applies the yaw fixed when the entry
            // was created.
            matrices.method_22904(domain.center.field_1352 - camera.field_1352, domain.center.field_1351 - camera.field_1351,
                domain.center.field_1350 - camera.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-domain.yaw));
            // This single colored buffer serves the dome; the scene helpers fetch their own
            // buffers from the same consumers.
            var flat = context.consumers().getBuffer(class_1921.method_49042());
            boolean gojo = domain.profile.equals("gojo");
            dome(matrices, flat, domain.radius, gojo, opacity, reduced ? 24 : 48);
            if (gojo) voidScene(matrices, context.consumers(), domain.radius, age, opacity, reduced);
            else shrineScene(matrices, context.consumers(), domain.radius, age, opacity, reduced);
            matrices.method_22909();
        }
    }

    /**
     * Builds an open hemisphere from 8 bands, each spanning PI/16 of elevation from 0 up to PI/2,
     * with segments quads per band. Each quad's lower edge takes the lower color at 48% of alpha
     * and its upper edge the upper color at 62%, so every band shades upward. Example: band 3
     * spans elevation 3PI/16 to 4PI/16. Colors are 0xRRGGBB ints, as unpacked by colorVertex.
     */
    private static void dome(class_4587 matrices, class_4588 buffer, float radius, boolean gojo,
                             float alpha, int segments) {
        int bands = 8;
        for (int band = 0; band < bands; band++) {
            double low = band * Math.PI / (bands * 2);
            double high = (band + 1) * Math.PI / (bands * 2);
            int lower = gojo ? 0x06142c : 0xac061f;
            int upper = gojo ? 0x108 : 0x36000b;
            for (int i = 0; i < segments; i++) {
                double a = i * TAU / segments;
                double b = (i + 1) * TAU / segments;
                colorVertex(matrices, buffer, sphere(radius, a, low), lower, alpha * 0.48F);
                colorVertex(matrices, buffer, sphere(radius, b, low), lower, alpha * 0.48F);
                colorVertex(matrices, buffer, sphere(radius, b, high), upper, alpha * 0.62F);
                colorVertex(matrices, buffer, sphere(radius, a, high), upper, alpha * 0.62F);
            }
        }
        // The floor is a fan of quads at height 0.035. The first and last vertex of each quad are
        // both the center point, so each quad collapses to a wedge running from the center to the
        // rim.
        int floor = gojo ? 0x031424 : 0x064d56;
        for (int i = 0; i < segments; i++) {
            var a = polar(radius, i * TAU / segments, 0.035);
            var b = polar(radius, (i + 1) * TAU / segments, 0.035);
            quad(matrices, buffer, new class_243(0, 0.035, 0), a, b, new class_243(0, 0.035, 0),
                floor, alpha * 0.48F);
        }
    }

    /**
     * Draws a slowly turning textured sprite in front and a larger one turned 90 degrees at 0.86
     * of the radius. Light rays and three broken rings follow, all scaled by radius and animated
     * by age.
     */
    private static void voidScene(class_4587 matrices, class_4597 buffers, float radius, float age,
                                  float alpha, boolean reduced) {
        var texture = buffers.getBuffer(class_1921.method_42600(VOID));
        matrices.method_22903();
        matrices.method_22904(0, radius * 0.43, radius * 0.76);
        matrices.method_22907(class_7833.field_40718.rotation(age * -0.006F));
        sprite(matrices, texture, radius * 1.38F, radius * 1.38F, alpha * 0.95F);
        matrices.method_22909();
        matrices.method_22903();
        matrices.method_22904(0, radius * 0.86, 0);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(90));
        matrices.method_22907(class_7833.field_40718.rotation(age * 0.003F));
        sprite(matrices, texture, radius * 1.7F, radius * 1.7F, alpha * 0.6F);
        matrices.method_22909();
        var color = buffers.getBuffer(class_1921.method_49042());
        // Each ray's pulse runs from 0 to 1 over about 83 ticks. Offsetting the phase by i times
        // 0.61803398875 keeps neighbouring rays out of step, and i*0.381966 mod 1 spreads their
        // heights between 0.1 and 0.58 of the radius above 0.6. As pulse grows, the ray slides
        // outward with its far end capped at 0.98 of the radius. Its alpha follows sin(pulse*PI),
        // which is zero at both ends, so the wrap back to 0 does not show. Widths cycle through
        // 0.014, 0.023 and 0.032.
        int rays = reduced ? 24 : 64;
        for (int i = 0; i < rays; i++) {
            double angle = TAU * i / rays + age * 0.001;
            double pulse = (age * 0.012 + i * 0.61803398875) % 1.0;
            double y = 0.6 + radius * (0.1 + 0.48 * ((i * 0.381966) % 1.0));
            var start = polar(radius * (0.2 + 0.55 * pulse), angle, y);
            var end = polar(radius * Math.min(0.98, 0.36 + 0.55 * pulse), angle, y + 0.05);
            beam(matrices, color, start, end, 0.014F + (i % 3) * 0.009F, i % 3 == 0 ? 0x70cfff : 0xf2ffff,
                alpha * (float) Math.sin(pulse * Math.PI));
        }
        // Three rings sit at 0.35, 0.55 and 0.75 of the radius, with base heights 0.25, 0.85 and
        // 1.45 plus a wave of 0.20, and they turn in alternate directions. A segment is skipped
        // when (i + ring*9) % 17 is 13 to 16, which leaves gaps. Example: ring 0 skips index 13,
        // while ring 1's shift of 9 moves that gap to index 4.
        for (int ring = 0; ring < 3; ring++) {
            double r = radius * (0.35 + ring * 0.20);
            for (int i = 0; i < 64; i++) {
                double angle = TAU * i / 64.0 + age * 0.008 * (ring % 2 == 0 ? 1 : -1);
                if ((i + ring * 9) % 17 > 12) continue;
                double y = 0.25 + ring * 0.60 + Math.sin(angle * 2.0 + age * 0.01) * 0.20;
                beam(matrices, color, polar(r, angle, y), polar(r, angle + TAU / 64.0, y),
                    0.020F, ring == 1 ? 0x99eaff : 0x347fe4, alpha * 0.65F);
            }
        }
    }

    /**
     * Draws a full-alpha sprite standing 0.38 of the radius up and 0.62 out, and a faint copy
     * turned -90 degrees just 0.055 above the floor. Flashing slashes and expanding ground ripples
     * follow.
     */
    private static void shrineScene(class_4587 matrices, class_4597 buffers, float radius, float age,
                                    float alpha, boolean reduced) {
        var texture = buffers.getBuffer(class_1921.method_42600(SHRINE));
        matrices.method_22903();
        matrices.method_22904(0, radius * 0.38, radius * 0.62);
        sprite(matrices, texture, radius * 0.86F, radius * 0.86F, alpha);
        matrices.method_22909();
        matrices.method_22903();
        matrices.method_22904(0, 0.055, radius * 0.20);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(-90));
        sprite(matrices, texture, radius * 0.84F, radius * 0.80F, alpha * 0.28F);
        matrices.method_22909();
        var color = buffers.getBuffer(class_1921.method_49042());
        int slashes = reduced ? 12 : 36;
        for (int i = 0; i < slashes; i++) {
            // Each slash repeats its phase every 1/0.029 ticks, about 34.5. Its intensity,
            // sin(phase*PI) cubed, stays low for most of the cycle and peaks briefly at phase 0.5.
            // The floor term in angle rises by one each time the phase wraps, adding 0.41 radians,
            // so each reappearance lands at a new bearing. Over one cycle the length grows from
            // 0.25 to 0.65 of the radius.
            double phase = (age * 0.029 + i * 0.61803398875) % 1.0;
            float intensity = alpha * (float) Math.pow(Math.sin(phase * Math.PI), 3);
            double angle = i * 2.39996323 + Math.floor(age * 0.029 + i * 0.61803398875) * 0.41;
            double height = 0.45 + radius * 0.70 * ((i * 0.381966) % 1.0);
            double length = radius * (0.25 + phase * 0.40);
            var middle = polar(radius * (0.35 + 0.50 * ((i * 0.75487766) % 1.0)), angle, height);
            // The direction's vertical component is 0.65, with its sign set by index parity, so
            // alternate slashes tilt opposite ways by the same amount.
            var direction = new class_243(Math.cos(angle + 0.9), i % 2 == 0 ? 0.65 : -0.65,
                Math.sin(angle + 0.9)).method_1029();
            var start = middle.method_1020(direction.method_1021(length * 0.5));
            var end = middle.method_1019(direction.method_1021(length * 0.5));
            // Each slash is a wide dark beam plus a thinner, slightly offset beam in one of two
            // colors, both at the same intensity.
            beam(matrices, color, start, end, 0.070F, 0x070206, intensity);
            beam(matrices, color, start.method_1031(0, 0.015, -0.012), end.method_1031(0, 0.015, -0.012),
                0.034F, i % 3 == 0 ? 0xff163c : 0xfff3ef, intensity);
        }
        // Five ripples are spaced one fifth of the radius apart. Each grows from the center to the
        // rim over about 333 ticks (1/0.003) and then wraps to zero. Intensity is 0.25*alpha times
        // 1 - r/radius, so a ripple fades linearly to nothing at the rim. Example: at r =
        // 0.3*radius it is 0.175*alpha.
        for (int i = 0; i < 5; i++) {
            double r = radius * ((age * 0.003 + i / 5.0) % 1.0);
            float intensity = alpha * 0.25F * (float) (1.0 - r / radius);
            for (int s = 0; s < 48; s++) {
                beam(matrices, color, polar(r, s * TAU / 48.0, 0.07),
                    polar(r, (s + 1) * TAU / 48.0, 0.07), 0.014F, 0x48c5c9, intensity);
            }
        }
    }

    /**
     * Elevation 0 gives a point on the ring at y 0, and PI/2 gives the top point at y = radius
     * with no horizontal spread.
     */
    private static class_243 sphere(double radius, double angle, double elevation) {
        return polar(radius * Math.cos(elevation), angle, radius * Math.sin(elevation));
    }

    /**
     * Angle 0 lies along +x and PI/2 along +z, at the given height y.
     */
    private static class_243 polar(double radius, double angle, double y) {
        return new class_243(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
    }

    /**
     * Emits two strips along start to end: one reaching width to each side, and a second derived
     * from the direction and the first side at 0.6 of that width. When the first side vector is
     * near zero length, it is replaced by (1,0,0) before scaling.
     */
    private static void beam(class_4587 matrices, class_4588 buffer, class_243 start, class_243 end,
                             float width, int color, float alpha) {
        var direction = end.method_1020(start);
        var side = direction.method_1036(new class_243(0, 1, 0));
        if (side.method_1027() < 1.0e-5) side = new class_243(1, 0, 0);
        side = side.method_1029().method_1021(width);
        quad(matrices, buffer, start.method_1020(side), start.method_1019(side), end.method_1019(side),
            end.method_1020(side), color, alpha);
        var up = direction.method_1036(side).method_1029().method_1021(width * 0.6);
        quad(matrices, buffer, start.method_1020(up), start.method_1019(up), end.method_1019(up),
            end.method_1020(up), color, alpha);
    }

    private static void quad(class_4587 matrices, class_4588 buffer, class_243 a, class_243 b,
                             class_243 c, class_243 d, int color, float alpha) {
        colorVertex(matrices, buffer, a, color, alpha);
        colorVertex(matrices, buffer, b, color, alpha);
        colorVertex(matrices, buffer, c, color, alpha);
        colorVertex(matrices, buffer, d, color, alpha);
    }

    /**
     * Unpacks a 0xRRGGBB int into 0-255 channels. Alpha is scaled to 0-255 and clamped, so values
     * above 1 or below 0 stay in the byte range. Example: 0x70cfff at alpha 0.5 gives 112, 207,
     * 255 and 127.
     */
    private static void colorVertex(class_4587 matrices, class_4588 buffer, class_243 position,
                                    int color, float alpha) {
        buffer.method_22918(matrices.method_23760().method_23761(), (float) position.field_1352,
                (float) position.field_1351, (float) position.field_1350)
            .method_1336((color >> 16) & 255, (color >> 8) & 255, color & 255,
                Math.clamp((int) (alpha * 255), 0, 255));
    }

    /**
     * Draws a width-by-height quad centered on the current origin at z 0, with v at 1 along the
     * bottom edge and 0 along the top.
     */
    private static void sprite(class_4587 matrices, class_4588 buffer, float width, float height, float alpha) {
        texturedVertex(matrices, buffer, -width / 2, -height / 2, 0, 1, alpha);
        texturedVertex(matrices, buffer, width / 2, -height / 2, 1, 1, alpha);
        texturedVertex(matrices, buffer, width / 2, height / 2, 1, 0, alpha);
        texturedVertex(matrices, buffer, -width / 2, height / 2, 0, 0, alpha);
    }

    /**
     * Vertices are tinted white, so only alpha alters the texture. Overlay, light and normal
     * (0,0,-1) are fixed, so every sprite gets the same light value wherever it is drawn.
     */
    private static void texturedVertex(class_4587 matrices, class_4588 buffer, float x, float y,
                                       float u, float v, float alpha) {
        buffer.method_22918(matrices.method_23760().method_23761(), x, y, 0)
            .method_22915(1, 1, 1, alpha)
            .method_22913(u, v)
            .method_22922(class_4608.field_21444)
            .method_60803(15728880)
            .method_60831(matrices.method_23760(), 0, 0, -1);
    }
}
