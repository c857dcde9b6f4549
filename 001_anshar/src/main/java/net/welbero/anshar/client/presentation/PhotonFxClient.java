/*
 * Drives client-side ability visuals. Server packets, local calls and a preview command all go
 * through receive, which filters each packet by world, round state, visibility and distance. It
 * then routes the packet to one of these: the marker outline list, the domain renderer, hand
 * animation, the screen tint, or a Photon backend effect. All state lives in static fields shared
 * by the tick, world-render and HUD callbacks that initialize registers, so without initialize
 * nothing is aged or drawn. clear closes every handle and resets that state; it runs on
 * disconnect, world change and round start.
 */
package net.welbero.anshar.client.presentation;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.welbero.anshar.JackOBonnieService;
import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.BridgeGameStatus;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.component.FatedShowdownWorldComponent;
import net.welbero.anshar.entity.HomemadeBombEntity;
import net.welbero.anshar.entity.SpringtrapThrowingAxeEntity;
import net.welbero.anshar.network.AbilityFxS2CPacket;
import net.welbero.anshar.network.PhotonFxS2CPacket;
import net.welbero.anshar.visual.FxPhase;
import net.welbero.anshar.visual.FxPolicy;
import net.welbero.anshar.visual.RoleFxProfile;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1676;
import net.minecraft.class_1921;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_638;
import net.minecraft.class_761;

import org.slf4j.LoggerFactory;

/** Owns Photon view effects, the hand animation, and ability-screen effects. */
public final class PhotonFxClient {
    /**
     * Backend effects in creation order; receive caps the list at 20, or 6 in ultra-performance
     * mode, evicting by phase priority.
     */
    private static final List<Effect> LIVE = new ArrayList<>();
    /**
     * Flat outline boxes used for the marker phase when the backend is absent or effects are
     * suppressed; capped at 64, with the oldest dropped first.
     */
    private static final List<Marker> MARKERS = new ArrayList<>();
    /**
     * Effects that follow thrown axes and bombs, keyed by the entity's integer id so each entity
     * has at most one.
     */
    private static final Map<Integer, MovingEffect> MOVING = new HashMap<>();
    /**
     * Null when the three mods are missing, the versions do not match, or failed() has run; every
     * backend path checks this before creating effects.
     */
    private static PhotonFxBackend backend;
    /**
     * Shown by the status command and as the preview error text; initialize and failed() overwrite
     * the default.
     */
    private static String status = "Photon 未安装，额外特效关闭";
    private static class_638 lastWorld;
    /**
     * Round state from the previous tick, so a false-to-true change can trigger one clear at round
     * start.
     */
    private static boolean wasActive;
    /**
     * Screen tint state: colour, remaining ticks, length used to compute the fade, and priority of
     * the tint currently showing.
     */
    private static int screenColor;
    private static int screenTicks;
    private static int screenDuration;
    private static int screenPriority;

    private PhotonFxClient() {
    }

    public static void initialize() {
        PhotonScreenEffects.initialize();
        DomainFxRenderer.initialize();
        var loader = FabricLoader.getInstance();
        // All three mods must be present; otherwise backend stays null and status keeps its "not
        // installed" default.
        if (loader.isModLoaded("photon") && loader.isModLoaded("ldlib2") && loader.isModLoaded("special-model-loader")) {
            var photon = loader.getModContainer("photon")
                    .orElseThrow()
                    .getMetadata()
                    .getVersion()
                    .getFriendlyString();
            var ldlib = loader.getModContainer("ldlib2")
                    .orElseThrow()
                    .getMetadata()
                    .getVersion()
                    .getFriendlyString();
            // Exact string match, so a version such as "1.6.1" falls to the mismatch message and
            // effects stay off.
            if (photon.equals("1.6") && ldlib.equals("2.5")) {
                try {
                    // Catching linkage errors means absent or incompatible backend classes disable
                    // effects instead of crashing the client.
                    backend = PhotonBackendLoader.create(true, photon, ldlib, PhotonFxClient.class.getClassLoader());
                    status = "Photon 1.6 / LDLib2 2.5 已启用";
                } catch (ReflectiveOperationException | LinkageError exception) {
                    failed(exception);
                }
            } else {
                status = "Photon/LDLib2 版本未适配（" + photon + "/" + ldlib + "），额外特效关闭";
            }
        }
        LoggerFactory.getLogger("Anshar/Photon").info(status);
        // Handling runs through execute on the client, so packet handling shares the static lists
        // with tick on one thread.
        ClientPlayNetworking.registerGlobalReceiver(PhotonFxS2CPacket.ID,
                (payload, context) -> context.client().execute(() -> receive(context.client(), payload, false)));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> clear());
        ClientTickEvents.END_CLIENT_TICK.register(PhotonFxClient::tick);
        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            // Markers are the only thing drawn here; the call does nothing without markers or a
            // matrix stack and buffer source.
            if (MARKERS.isEmpty() || context.matrixStack() == null || context.consumers() == null) {
                return;
            }
            var camera = context.camera().method_19326();
            var lines = context.consumers().getBuffer(class_1921.method_23594());
            for (var marker : MARKERS) {
                var p = marker.packet;
                // Box spans the radius on both horizontal axes and is 0.05 tall; centre (10, 64,
                // 5) with radius 2 gives (8, 64, 3) to (12, 64.05, 7), then it is moved by a
                // vector taken from the camera.
                var box = new class_238(p.center().field_1352 - p.radius(), p.center().field_1351, p.center().field_1350
                        - p.radius(), p.center().field_1352 + p.radius(), p.center().field_1351 + 0.05,
                        p.center().field_1350 + p.radius()).method_997(camera.method_22882());
                // Packed RGB is split into channels: 0xFF8000 gives 1.0, about 0.502 and 0, with
                // alpha fixed at 0.8.
                class_761.method_22982(context.matrixStack(), lines, box, (p.color() >> 16 & 255) / 255f,
                        (p.color() >> 8 & 255) / 255f, (p.color() & 255) / 255f, .8f);
            }
        });
        HudRenderCallback.EVENT.register((draw, ticks) -> {
            // No tint while effects are suppressed, with no world, or when field_1842 of the
            // options is set.
            if (screenTicks <= 0 || WatheExtendedCompat.suppressClientAbilityEffects()
                    || class_310.method_1551().field_1687 == null
                    || class_310.method_1551().field_1690.field_1842) {
                return;
            }
            // t runs from 1 toward 0 over the tint's life; Math.max(1, …) keeps a zero duration
            // from dividing by zero.
            float t = (screenTicks - ticks.method_60637(false)) / Math.max(1, screenDuration);
            // The sine curve makes the tint fade in and out: alpha is 0 at both ends and 48 at t =
            // 0.5.
            int alpha = (int) (Math.sin(Math.max(0, Math.min(1, t)) * Math.PI) * 48);
            // c carries the fade alpha; the colour without the top byte has alpha 0, so each band
            // blends from tint to transparent.
            int c = alpha << 24 | screenColor & 0xFFFFFF;
            int w = draw.method_51421(), h = draw.method_51443();
            // Band height is one eighth of the screen, at least 12: height 480 gives 60, height 80
            // gives 12.
            int edge = Math.max(12, h / 8);
            draw.method_25296(0, 0, w, edge, c, screenColor & 0xFFFFFF);
            // The bottom band passes the two colours in the opposite order to the top band, so the
            // two bands mirror each other.
            draw.method_25296(0, h - edge, w, h, screenColor & 0xFFFFFF, c);
        });
        // Client command ansharvfx with status, clear, filter on/off and preview <role> <phase>.
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(ClientCommandManager
                .literal("ansharvfx").then(ClientCommandManager.literal("status").executes(c -> {
                    c.getSource().sendFeedback(class_2561.method_43470(status + "；活动效果：" + LIVE.size()));
                    return 1;
                })).then(ClientCommandManager.literal("clear").executes(c -> {
                    clear();
                    return 1;
                })).then(ClientCommandManager.literal("filter").then(ClientCommandManager.literal("on").executes(c -> {
                    PhotonScreenEffects.enabled(true);
                    return 1;
                })).then(ClientCommandManager.literal("off").executes(c -> {
                    PhotonScreenEffects.enabled(false);
                    return 1;
                }))).then(ClientCommandManager.literal("preview")
                        .then(ClientCommandManager.argument("role", StringArgumentType.word())
                                .then(ClientCommandManager.argument("phase", StringArgumentType.word())
                                        .executes(c -> {
                                            var client = class_310.method_1551();
                                            if (client.field_1724 == null) {
                                                return 0;
                                            }
                                            var role = StringArgumentType.getString(c, "role");
                                            FxPhase phase;
                                            try {
                                                // Phase names are case-insensitive; an unknown name
                                                // sends the list of phases and returns 0.
                                                phase = FxPhase.valueOf(StringArgumentType.getString(c, "phase")
                                                        .toUpperCase(Locale.ROOT));
                                            } catch (IllegalArgumentException exception) {
                                                c.getSource().sendError(
                                                        class_2561.method_43470("阶段：aura / cast / hit / link / domain / finale / marker / event"));
                                                return 0;
                                            }
                                            // Without a backend, preview only works for the domain
                                            // phase of a role the domain renderer supports.
                                            if (backend == null
                                                    && (phase != FxPhase.DOMAIN || !DomainFxRenderer.supports(role))) {
                                                c.getSource().sendError(class_2561.method_43470(status));
                                                return 0;
                                            }
                                            var p = RoleFxProfile.of(role);
                                            // A domain preview is centred on the player; other
                                            // phases are offset from the player by a vector scaled
                                            // by 3.
                                            var pos = phase == FxPhase.DOMAIN
                                                    ? client.field_1724.method_19538()
                                                    : client.field_1724
                                                            .method_19538()
                                                            .method_1019(client.field_1724
                                                                    .method_5828(1)
                                                                    .method_1021(3));
                                            // Preview packet: link uses shape 21 and domain shape
                                            // 11, otherwise the profile's shape; it lasts 160
                                            // ticks with radius 8 for domain, else 1.2, and only
                                            // cast sets the gesture flag. Passing true bypasses
                                            // the round check.
                                            receive(client, new PhotonFxS2CPacket(client.field_1724.method_5667(),
                                                    PhotonFxS2CPacket.NONE, pos,
                                                    pos.method_1031(2, 1, 0), client.field_1724.method_36454(), role,
                                                    p.color(),
                                                    phase == FxPhase.LINK ? 21
                                                            : phase == FxPhase.DOMAIN
                                                                    ? 11
                                                                    : p.shape(),
                                                    phase.id, 160, phase == FxPhase.DOMAIN ? 8 : 1.2f,
                                                    phase == FxPhase.CAST),
                                                    true);
                                            c.getSource().sendFeedback(class_2561.method_43470("本地外观预览："
                                                    + role + " / " + phase.name().toLowerCase(Locale.ROOT)));
                                            return 1;
                                        }))))));
    }

    public static String status() {
        return status;
    }

    public static boolean available() {
        return backend != null;
    }

    /**
     * Converts an ability packet into a cast-phase packet for the "generic" profile, lasting 28
     * ticks with radius 1.2 and no target.
     */
    public static void legacy(AbilityFxS2CPacket packet) {
        receive(class_310.method_1551(),
                new PhotonFxS2CPacket(packet.actor(), PhotonFxS2CPacket.NONE, packet.center(), packet.center(),
                        packet.yaw(), "generic", packet.color(), packet.shape(), FxPhase.CAST.id, 28, 1.2f, false),
                false);
    }

    /** Local-only effect; actors other than the viewer must be visible to the viewer. */
    public static void local(class_1657 actor, class_243 pos, String role, FxPhase phase, int shape, int duration,
            float radius) {
        var client = class_310.method_1551();
        // An actor other than the viewer is dropped when hidden; a null actor builds a packet with
        // no actor and yaw 0.
        if (actor != null && actor != client.field_1724 && !JackOBonnieService.visible(actor)) {
            return;
        }
        receive(client,
                new PhotonFxS2CPacket(
                        actor == null ? PhotonFxS2CPacket.NONE : actor.method_5667(), PhotonFxS2CPacket.NONE,
                        pos, pos, actor == null ? 0 : actor.method_36454(), role,
                        RoleFxProfile.of(role).color(), shape, phase.id, duration, radius, false),
                false);
    }

    /**
     * The order of steps matters. It validates, applies suppression and round gating, then resets
     * on a world or round change before storing anything. Next it handles markers, actor
     * visibility, hand animation and the screen tint. Only then does the 32-unit distance check
     * gate the domain renderer and backend effects.
     */
    private static void receive(class_310 client, PhotonFxS2CPacket packet, boolean preview) {
        if (client.field_1687 == null || client.field_1724 == null || !packet.valid()) {
            return;
        }
        var phase = FxPhase.fromId(packet.phase());
        boolean compatibilitySuppressed = WatheExtendedCompat.suppressClientAbilityEffects();
        // Under compatibility suppression only markers continue, and they then always go to the
        // outline list below.
        if (compatibilitySuppressed && phase != FxPhase.MARKER) {
            return;
        }
        // Outside a round only previews and the finale phase are shown.
        if (!preview && phase != FxPhase.FINALE && !active(client)) {
            return;
        }
        // A new world makes all stored effects and markers refer to the old one, so everything is
        // cleared first.
        if (lastWorld != client.field_1687) {
            clear();
            lastWorld = client.field_1687;
        }
        // Reset when a round starts, even if the world reference is unchanged.
        if (active(client) && !wasActive) {
            clear();
            lastWorld = client.field_1687;
            wasActive = true;
        }
        // 1024 is a squared distance, matching the radius * radius comparison further down, so
        // markers need the centre within 32 units.
        if (phase == FxPhase.MARKER
                && client.field_1724.method_5707(packet.center()) <= 1024.0D
                && (backend == null || compatibilitySuppressed)) {
            // A marker at the same spot (squared gap under 0.01, i.e. within 0.1) with the same
            // radius replaces the old one instead of stacking.
            MARKERS.removeIf(m -> m.packet.center().method_1025(packet.center()) < .01
                    && m.packet.radius() == packet.radius());
            if (MARKERS.size() >= 64) {
                MARKERS.removeFirst();
            }
            MARKERS.add(new Marker(packet));
            return;
        }
        var actor = client.field_1687.method_18470(packet.actor());
        // Actor-bound packets need the actor loaded in the world and, unless it is the viewer,
        // visible; finale packets skip this.
        if (phase != FxPhase.FINALE && !packet.actor().equals(PhotonFxS2CPacket.NONE)
                && (actor == null || actor != client.field_1724 && !JackOBonnieService.visible(actor))) {
            return;
        }
        // FxPolicy decides from phase, gesture flag, whether the viewer is the actor, and the role
        // profile.
        if (FxPolicy.animate(phase, packet.gesture(), packet.actor().equals(client.field_1724.method_5667()),
                RoleFxProfile.of(packet.profile()))) {
            SkillHandAnimation.begin(packet.profile());
        }
        // The viewer's own cast refines the hand animation and starts the profile's screen effect.
        if (phase == FxPhase.CAST && packet.actor().equals(client.field_1724.method_5667())) {
            SkillHandAnimation.refine(packet.profile(), packet.shape());
        }
        if (phase == FxPhase.CAST && packet.actor().equals(client.field_1724.method_5667())) {
            PhotonScreenEffects.trigger(packet.profile(), packet.duration(), phase.priority);
        }
        // The tint applies for finale and event, for a hit aimed at the viewer, or for a domain
        // whose radius contains the viewer.
        if ((phase == FxPhase.FINALE || phase == FxPhase.EVENT
                || phase == FxPhase.HIT && packet.target().equals(client.field_1724.method_5667()))
                || phase == FxPhase.DOMAIN && client.field_1724.method_5707(packet.center()) <= packet.radius()
                        * packet.radius()) {
            // Equal or higher priority replaces the current tint, and any phase wins once it has
            // expired; duration is capped at 60, so 160 becomes 60.
            if (phase.priority >= screenPriority
                    || screenTicks <= 0) {
                screenColor = packet.color();
                screenPriority = phase.priority;
                screenTicks = screenDuration = Math.min(packet.duration(), 60);
                PhotonScreenEffects.trigger(packet.profile(), packet.duration(), phase.priority);
            }
        }
        // The tint and hand animation above apply even when the effect itself is beyond 32 units.
        if (client.field_1724.method_5707(packet.center()) > 1024.0D) {
            return;
        }
        // Supported domain roles go to the domain renderer whether or not a backend exists.
        if (phase == FxPhase.DOMAIN && DomainFxRenderer.supports(packet.profile())) {
            DomainFxRenderer.receive(client.field_1687, packet, preview);
            return;
        }
        if (backend == null) {
            return;
        }

        boolean lite = WatheExtendedCompat.ultraPerformance();
        // A lower cap keeps ultra-performance mode light.
        int cap = lite ? 6 : 20;
        // Keep a single aura/domain/link effect per actor, target and phase.
        if ((phase == FxPhase.AURA || phase == FxPhase.DOMAIN || phase == FxPhase.LINK)) {
            // Handles are closed before removal so backend effects are not left running without an
            // entry.
            LIVE.removeIf(effect -> {
                if (effect.packet.actor().equals(packet.actor())
                        && effect.packet.target().equals(packet.target()) && effect.packet.phase() == packet.phase()) {
                    effect.handle.close();
                    return true;
                }
                return false;
            });
        }
        // At the cap, the lowest-priority live effect is evicted; if even that outranks the new
        // phase, the new packet is dropped. Equal priority evicts.
        if (LIVE.size() >= cap) {
            var least = LIVE.stream().min(Comparator.comparingInt(effect -> FxPhase.fromId(effect.packet.phase()).priority)).orElseThrow();
            if (FxPhase.fromId(least.packet.phase()).priority > phase.priority) {
                return;
            }
            least.handle.close();
            LIVE.remove(least);
        }
        // A new cast replaces a cast from the same actor that is at most one tick old.
        if (phase == FxPhase.CAST && !packet.actor().equals(PhotonFxS2CPacket.NONE)) {
            // Age 0 or 1 means created this tick or the last, so near-simultaneous casts from one
            // actor collapse into one effect.
            LIVE.removeIf(effect -> {
                if (effect.age <= 1 && effect.packet.phase() == FxPhase.CAST.id
                        && effect.packet.actor().equals(packet.actor())) {
                    effect.handle.close();
                    return true;
                }
                return false;
            });
        }
        // Backend quality follows the three values of the client graphics setting, 4, 2 or 1;
        // ultra-performance mode forces 1.
        int quality = lite ? 1 : switch (client.field_1690.method_42475().method_41753()) {
            case field_18197 -> 4;
            case field_18198 -> 2;
            case field_18199 -> 1;
        };
        try {
            // A backend failure disables Photon for the rest of the session and closes everything
            // already created.
            LIVE.add(new Effect(client.field_1687, packet, backend.create(client.field_1687, packet, quality), preview));
        } catch (RuntimeException | LinkageError exception) {
            failed(exception);
            clear();
        }
    }

    /**
     * Runs at the end of every client tick: resets on world or round change, then advances
     * markers, the hand animation, the tint, projectiles and live effects.
     */
    private static void tick(class_310 client) {
        if (client.field_1687 == null || client.field_1724 == null) {
            clear();
            return;
        }
        // Suppression closes backend and moving effects, the hand animation and the tint; markers
        // are kept and drawn as outlines.
        if (WatheExtendedCompat.suppressClientAbilityEffects()) {
            LIVE.forEach(effect -> effect.handle.close());
            LIVE.clear();
            SkillHandAnimation.clear();
            screenTicks = 0;
            MOVING.values().forEach(moving -> moving.handle.close());
            MOVING.clear();
        }
        if (lastWorld != client.field_1687) {
            clear();
            lastWorld = client.field_1687;
        }
        // When method_1493 returns true, the rest of the tick is skipped, so nothing ages or
        // moves.
        if (client.method_1493()) {
            return;
        }
        boolean active = active(client);
        if (active && !wasActive) {
            // Same round-start reset as in receive; whichever runs first on the edge does the
            // clear.
            clear();
            lastWorld = client.field_1687;
        }
        wasActive = active;
        DomainFxRenderer.tick(client, active);
        // Outside a round, the hand animation stops unless a preview effect is still live.
        if (!active && LIVE.stream().noneMatch(effect -> effect.preview)) {
            SkillHandAnimation.clear();
        }
        tickProjectiles(client, active);
        // Markers count down each tick and go when time runs out, the round ends, or the viewer is
        // beyond 32 units.
        MARKERS.removeIf(marker -> --marker.ticks <= 0 || !active
                || client.field_1724.method_5707(marker.packet.center()) > 1024.0D);
        SkillHandAnimation.tick();
        PhotonScreenEffects.tick();
        // Priority resets only on the tick after the tint reaches zero.
        if (screenTicks > 0) {
            screenTicks--;
        } else {
            screenPriority = 0;
        }
        var iterator = LIVE.iterator();
        while (iterator.hasNext()) {
            var effect = iterator.next();
            var p = effect.packet;
            var phase = FxPhase.fromId(p.phase());
            var actor = client.field_1687.method_18470(p.actor());
            var target = client.field_1687.method_18470(p.target());
            boolean finale = phase == FxPhase.FINALE;
            boolean publicFallback = p.actor().equals(PhotonFxS2CPacket.NONE);
            // FxPolicy.keep receives: round state, whether the effect's world is current, actor
            // liveness (bridge checks apply only when a bridge exists), visibility, preview flag,
            // and age. A packet with no actor counts as alive and visible. Age is incremented
            // before the call, so the first tick passes 1.
            boolean stale = !FxPolicy.keep(phase, active, effect.world == client.field_1687,
                    publicFallback
                            || actor != null
                                    && actor.method_5805()
                                    && !actor.method_7325()
                                    && (AnsharBridge.get() == null
                                            || AnsharBridge.require()
                                                    .isPlayerAliveAndSurvival(actor)),
                    publicFallback
                            || actor == client.field_1724 || actor != null && JackOBonnieService.visible(actor),
                    effect.preview, ++effect.age, p.duration());
            // A targeted effect also goes stale when its target is gone, fails method_5805, or is
            // hidden from the viewer.
            if (!p.target().equals(PhotonFxS2CPacket.NONE)) {
                stale |= target == null || !target.method_5805()
                        || target != client.field_1724 && !JackOBonnieService.visible(target);
            }
            var origin = p.center();
            var end = p.end();
            // Live effects follow their entities each tick, while previews stay at the packet
            // positions.
            if (!effect.preview) {
                if ((phase == FxPhase.AURA || phase == FxPhase.DOMAIN) && actor != null) {
                    origin = actor.method_19538();
                }
                if (phase == FxPhase.HIT && target != null) {
                    origin = target.method_19538();
                }
                if (phase == FxPhase.LINK && actor != null && target != null) {
                    // Link endpoints are raised 1 unit above both entities' positions.
                    origin = actor.method_19538().method_1031(0, 1, 0);
                    end = target.method_19538().method_1031(0, 1, 0);
                }
            }
            // Stale beyond 32 units from the viewer, or when the two ends are more than 64 apart
            // (4096 squared).
            stale |= client.field_1724.method_5707(origin) > 1024.0D || origin.method_1025(end) > 4096.0D;
            if (stale) {
                effect.handle.close();
                iterator.remove();
            } else {
                effect.handle.update(origin, end, effect.age);
            }
        }
    }

    /**
     * True when a bridge exists and its world state is ACTIVE, or when the world component is in
     * test mode with a fated showdown running.
     */
    private static boolean active(class_310 client) {
        return AnsharBridge.get() != null
                && (AnsharBridge.require().world(client.field_1687).gameStatus() == BridgeGameStatus.ACTIVE
                || FatedShowdownWorldComponent.KEY.get(client.field_1687).isTestMode()
                        && FatedShowdownWorldComponent.KEY.get(client.field_1687).isFatedShowdownActive());
    }

    /**
     * Gives thrown axes and homemade bombs a following backend effect, at most 8 per tick (2 in
     * ultra-performance mode). Ids added to seen this tick decide which moving effects survive the
     * cleanup at the end.
     */
    private static void tickProjectiles(class_310 client, boolean active) {
        var seen = new HashSet<Integer>();
        if (active && backend != null && !WatheExtendedCompat.suppressClientAbilityEffects()) {
            int cap = WatheExtendedCompat.ultraPerformance() ? 2 : 8;
            for (var entity : client.field_1687.method_18112()) {
                if (seen.size() >= cap) {
                    break;
                }
                // Axes count only while method_5740 is false.
                boolean isAxe = entity instanceof SpringtrapThrowingAxeEntity && !entity.method_5740();
                // Skipped: other entity types, entities flagged by method_31481, anything beyond
                // 32 units, and projectiles whose player owner is hidden.
                if (!isAxe && !(entity instanceof HomemadeBombEntity)
                        || entity.method_31481() || client.field_1724.method_5858(entity) > 1024.0
                        || entity instanceof class_1676 projectile
                                && projectile.method_24921() instanceof class_1657 owner
                                && !JackOBonnieService.visible(owner)) {
                    continue;
                }
                seen.add(entity.method_5628());
                var effect = MOVING.get(entity.method_5628());
                // Recreated when the id now belongs to a different entity object, or after 150
                // ticks, before the packet's 160-tick duration ends.
                if (effect != null && (effect.entity != entity || effect.age >= 150)) {
                    effect.handle.close();
                    MOVING.remove(entity.method_5628());
                    effect = null;
                }
                if (effect == null) {
                    String role = isAxe ? "springtrap" : "bomb_agent";
                    // Uses a no-actor hit-phase packet with shape 21 and radius 0.2, created at
                    // quality 1.
                    var packet = new PhotonFxS2CPacket(PhotonFxS2CPacket.NONE, PhotonFxS2CPacket.NONE,
                            entity.method_19538(), entity.method_19538(), 0, role,
                            RoleFxProfile.of(role).color(),
                            21, FxPhase.HIT.id, 160, .2f, false);
                    try {
                        effect = new MovingEffect(entity, backend.create(client.field_1687, packet, 1));
                        MOVING.put(entity.method_5628(), effect);
                    } catch (RuntimeException | LinkageError exception) {
                        failed(exception);
                        // failed() has nulled the backend, so the loop stops instead of failing
                        // again for each entity.
                        break;
                    }
                }
                effect.handle.update(entity.method_19538(), entity.method_19538(), effect.age++);
            }
        }
        // Entries not seen this tick are closed. This includes all of them when inactive,
        // suppressed or without a backend, since seen is then empty.
        MOVING.entrySet().removeIf(entry -> {
            if (!seen.contains(entry.getKey())) {
                entry.getValue().handle.close();
                return true;
            }
            return false;
        });
    }

    private static void failed(Throwable exception) {
        // Clearing the backend turns off Photon effects until initialize runs again; the warning
        // logs the cause with the new status.
        backend = null;
        status = "Photon 初始化失败，额外特效关闭（见 Anshar/Photon 日志）";
        LoggerFactory.getLogger("Anshar/Photon").warn(status, exception);
    }

    /**
     * Closes the domain renderer, live and moving effects, drops markers, resets tint and round
     * tracking, and stops the hand animation and screen effects; lastWorld becomes null.
     */
    public static void clear() {
        DomainFxRenderer.clear();
        for (var effect : LIVE) {
            effect.handle.close();
        }
        MOVING.values().forEach(effect -> effect.handle.close());
        MOVING.clear();
        LIVE.clear();
        MARKERS.clear();
        lastWorld = null;
        screenTicks = 0;
        screenPriority = 0;
        wasActive = false;
        SkillHandAnimation.clear();
        PhotonScreenEffects.close();
    }

    /**
     * Outline marker whose ticks count down from the packet duration in tick.
     */
    private static final class Marker {
        final PhotonFxS2CPacket packet;
        int ticks;

        Marker(PhotonFxS2CPacket packet) {
            this.packet = packet;
            ticks = packet.duration();
        }
    }

    /**
     * Keeps the entity object so tickProjectiles can detect an id reused by a new entity; age
     * counts ticks up to the 150 limit.
     */
    private static final class MovingEffect {
        final class_1297 entity;
        final PhotonFxBackend.Handle handle;
        int age;

        MovingEffect(class_1297 entity, PhotonFxBackend.Handle handle) {
            this.entity = entity;
            this.handle = handle;
        }
    }

    /**
     * Stores the world at creation so tick can tell FxPolicy.keep whether the world has changed;
     * age rises once per tick and drives staleness and backend updates.
     */
    private static final class Effect {
        final class_638 world;
        final PhotonFxS2CPacket packet;
        final PhotonFxBackend.Handle handle;
        final boolean preview;
        int age;

        Effect(class_638 world, PhotonFxS2CPacket packet, PhotonFxBackend.Handle handle, boolean preview) {
            this.world = world;
            this.packet = packet;
            this.handle = handle;
            this.preview = preview;
        }
    }
}
