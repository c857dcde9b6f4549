/*
 * Drives the client-side look and sound of Springtrap players, plus a local preview that the
 * player starts by command. The static fields world, previewPlayer, previewFrenzy and previewStart
 * let the preview player count as a Springtrap without any server state. The query methods check
 * this preview state before SpringtrapService and SpringtrapWorldComponent. initialize hooks the
 * end-of-tick event, disconnect, resource reload and commands. Each tick walks the world's players
 * and keeps per-player Effects in EFFECTS to time transformation, footstep and idle sounds and
 * aura particles. reset, a world change and a reload all discard this state.
 */
package net.welbero.anshar.client.springtrap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.welbero.anshar.SpringtrapService;
import net.welbero.anshar.bridge.AnsharSounds;
import net.welbero.anshar.client.presentation.PhotonFxClient;
import net.welbero.anshar.compat.WatheExtendedCompat;
import net.welbero.anshar.component.SpringtrapWorldComponent;
import net.welbero.anshar.config.AnsharConfig;
import net.welbero.anshar.visual.FxPhase;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1657;
import net.minecraft.class_2390;
import net.minecraft.class_2394;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_638;
import net.minecraft.class_742;

import org.joml.Vector3f;

public final class SpringtrapPresentationClient {
    /**
     * Per-player effect state keyed by UUID. tick creates entries lazily and drops them when a
     * player stops qualifying or leaves the world; reset and resource reload also clear them.
     */
    private static final Map<UUID, Effects> EFFECTS = new HashMap<>();
    private static final class_2390 MOSS =
        new class_2390(new Vector3f(0.19F, 0.28F, 0.08F), 0.8F);
    private static final class_2390 RUST =
        new class_2390(new Vector3f(0.35F, 0.10F, 0.045F), 0.55F);
    private static final class_2390 MIST =
        new class_2390(new Vector3f(0.35F, 0.42F, 0.22F), 1.3F);
    /**
     * Preview state pins one local player in one world. previewStart holds the world time when a
     * "frenzy" preview began, or -1 when there is none.
     */
    private static class_638 world;
    private static UUID previewPlayer;
    private static boolean previewFrenzy;
    private static long previewStart = -1L;
    /**
     * Refilled at the start of each tick and spent by particle, capping particle spawns per tick.
     */
    private static int particleBudget;

    private SpringtrapPresentationClient() {
    }

    /**
     * Because && binds tighter than ||, the preview player counts only in the tracked world, while
     * any player SpringtrapService reports counts anywhere. A null previewPlayer never matches,
     * since equals(null) is false.
     */
    public static boolean isSpringtrap(class_1657 player) {
        return player != null && (
            player.method_37908() == world
                && player.method_5667().equals(previewPlayer)
                || SpringtrapService.isSpringtrap(player));
    }

    public static boolean isFrenzied(class_1657 player) {
        // The preview player's frenzy comes from the command state, not the world component.
        if (player.method_37908() == world && player.method_5667().equals(previewPlayer))
            return previewFrenzy;
        return SpringtrapWorldComponent.KEY.get(player.method_37908()).isFrenzied(player.method_5667());
    }

    public static long transformationAge(class_1657 player) {
        if (player.method_37908() == world && player.method_5667().equals(previewPlayer)) {
            // Example: a frenzy preview started at world time 100 and read at 130 gives age 30.
            // "normal" and action previews return -1.
            return previewFrenzy && previewStart >= 0L ? world.method_8510() - previewStart : -1L;
        }
        SpringtrapWorldComponent component = SpringtrapWorldComponent.KEY.get(player.method_37908());
        // -1 means "not transformed"; tick depends on this to skip the transformation sound.
        return component.isFrenzied(player.method_5667()) ? component.transformationAge() : -1L;
    }

    public static void initialize() {
        ClientTickEvents.END_CLIENT_TICK.register(SpringtrapPresentationClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> reset());
        ResourceManagerHelper.get(class_3264.field_14188)
            .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                @Override
                public class_2960 getFabricId() {
                    return class_2960.method_60655("anshar", "springtrap_presentation");
                }

                @Override
                public void method_14491(class_3300 manager) {
                    // Drops cached model and effect state so both rebuild after resources change.
                    SpringtrapModelRenderer.INSTANCE.clear();
                    EFFECTS.clear();
                }
            });
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> {
            var command = ClientCommandManager.literal("springtrap");
            // Each entry becomes /ansharpresentation springtrap <action>; each loop pass's lambda
            // captures its own action.
            for (String action : new String[]{
                "normal",
                "frenzy",
                "door",
                "throw",
                "throw_offhand",
                "attack",
                "hurt",
                "death",
                "stop"
            }) {
                command.then(ClientCommandManager.literal(action).executes(context -> {
                    class_310 client = context.getSource().getClient();
                    // Returns 0 when there is no local player or world, leaving the preview state
                    // untouched.
                    if (client.field_1724 == null || client.field_1687 == null)
                        return 0;
                    if (action.equals("stop")) {
                        reset();
                    } else {
                        world = client.field_1687;
                        previewPlayer = client.field_1724.method_5667();
                        if (action.equals("normal") || action.equals("frenzy")) {
                            previewFrenzy = action.equals("frenzy");
                            previewStart = previewFrenzy ? world.method_8510() : -1L;
                            // Clearing both caches restarts model and effect state so the chosen
                            // mode starts fresh.
                            SpringtrapModelRenderer.INSTANCE.clear();
                            EFFECTS.clear();
                            if (previewFrenzy) {
                                sound(client.field_1724,
                                    AnsharSounds.SPRINGTRAP_TRANSFORM,
                                    1.0F,
                                    1.0F);
                            }
                        } else {
                            // Action previews force frenzy on but keep previewStart at -1, so
                            // transformationAge returns -1 and tick never plays the transformation
                            // sound for them.
                            previewFrenzy = true;
                            previewStart = -1L;
                            SpringtrapModelRenderer.INSTANCE.preview(
                                client.field_1724,
                                action);
                            if (action.equals("attack")) {
                                sound(client.field_1724,
                                    AnsharSounds.SPRINGTRAP_ATTACK,
                                    1.0F,
                                    1.0F);
                            } else if (action.equals("throw")
                                || action.equals("throw_offhand")
                                || action.equals("door")) {
                                sound(client.field_1724,
                                    AnsharSounds.SPRINGTRAP_THROW,
                                    0.9F,
                                    1.0F);
                            }
                        }
                    }
                    context.getSource().sendFeedback(class_2561.method_43470("弹簧陷阱本地预览："
                        + action
                        + "；F5 查看，不改变角色、对局或伤害"));
                    return 1;
                }));
            }
            dispatcher.register(
                ClientCommandManager.literal("ansharpresentation").then(command));
        });
    }

    private static void reset() {
        EFFECTS.clear();
        previewPlayer = null;
        previewStart = -1L;
        world = null;
        SpringtrapModelRenderer.INSTANCE.clear();
    }

    private static void tick(class_310 client) {
        // A world change discards state tied to the old world. world must be set again afterwards
        // because reset nulls it.
        if (world != client.field_1687) {
            reset();
            world = client.field_1687;
        }
        if (world == null || client.field_1724 == null || client.method_1493())
            return;
        particleBudget = WatheExtendedCompat.ultraPerformance() ? 24 : 96;
        // Prunes entries for players who are gone from this world or no longer Springtrap before
        // the per-player pass.
        EFFECTS.keySet().removeIf(id -> world.method_18470(id) == null
            || !isSpringtrap(world.method_18470(id)));
        SpringtrapModelRenderer.INSTANCE.tick(client);

        for (class_742 player : world.method_18456()) {
            // Players failing any check lose their entry, including those whose method_5858 from
            // the local player exceeds 4096.0. If they qualify again they start fresh.
            if (!isSpringtrap(player) || !isFrenzied(player)
                || !player.method_5805()
                || player.method_7325()
                || client.field_1724.method_5858(player) > 4096.0) {
                EFFECTS.remove(player.method_5667());
                continue;
            }
            Effects state = EFFECTS.computeIfAbsent(
                player.method_5667(),
                ignored -> new Effects(player.method_19538()));
            long age = transformationAge(player);
            // Fires once as the age crosses 20. Example: a stored age of 19 and a current age of
            // 20 play it. A new entry first seen at age 30 has transformAge -1 and stays silent.
            if (state.transformAge >= 0L && state.transformAge < 20L
                && age >= 20L && age < 25L) {
                sound(player, class_3417.field_24063, .55F, .65F);
                sound(player, class_3417.field_14983, .45F, .6F);
            }
            state.transformAge = age;
            AnsharConfig.Springtrap config = AnsharConfig.get().springtrap;
            if (config.springtrap_custom_model_anim_particle
                && player.field_6012 % 12 == 0
                && Double.isFinite(config.spawn_particle_multiplier)
                && config.spawn_particle_multiplier > 0) {
                particle(player, MOSS, .5, 2.0);
            }

            // Distance moved since the previous tick for this player.
            double traveled = player.method_19538().method_1020(state.position).method_37267();
            state.position = player.method_19538();
            // Accumulated distance resets when method_24828 is false, when method_5765 or
            // method_5799 holds, or when the per-tick move is over 1.5 or under 0.005. Only steady
            // movement builds toward a step.
            if (!player.method_24828() || player.method_5765()
                || player.method_5799() || traveled > 1.5 || traveled < .005) {
                state.distance = 0.0;
            } else {
                state.distance += traveled;
            }
            // A step needs both enough accumulated distance and enough ticks since the last step.
            // When method_5624 holds, the distance is 1.5 and the gap is 5 ticks; otherwise they
            // are 1.1 and 7.
            if (config.springtrap_finalcut_footstep
                && state.distance >= (player.method_5624() ? 1.5 : 1.1)
                && player.field_6012 - state.lastStep >= (player.method_5624() ? 5 : 7)) {
                state.distance = 0.0;
                state.lastStep = player.field_6012;
                state.left = !state.left;
                // Example: footstep_volume 0.8 with method_5624 true and method_5715 false gives
                // 0.8 × 0.95 = 0.76. The pitch is then 1.04 + 0.03 = 1.07 on a left step and 1.01
                // on a right step.
                float volume = (float) (Math.max(0.0, Math.min(1.0,
                    config.footstep_volume))
                    * (player.method_5715() ? .38 : player.method_5624() ? .95 : .70));
                float pitch = (player.method_5624() ? 1.04F : 0.86F)
                    + (state.left ? 0.03F : -0.03F);
                // A NaN footstep_volume passes through Math.max and Math.min unchanged, so this
                // check is what skips it; a volume of zero is skipped too.
                if (Float.isFinite(volume) && volume > 0.0F) {
                    sound(player,
                        AnsharSounds.SPRINGTRAP_FINALCUT_FOOTSTEP,
                        volume,
                        pitch);
                    sound(player,
                        class_3417.field_24064,
                        volume * .20F,
                        pitch * .80F);
                }
            }
            // A standing player hears the idle sound at most once per 160 ticks. nextAmbient
            // starts at 0, so the first one plays at once.
            if (traveled < .005 && player.field_6012 >= state.nextAmbient) {
                sound(player, AnsharSounds.SPRINGTRAP_IDLE, .12F, .85F);
                state.nextAmbient = player.field_6012 + 160;
            }
        }
    }

    private static void sound(
        class_1657 player,
        class_3414 sound,
        float volume,
        float pitch
    ) {
        // Every sound from this class is skipped while WatheExtended's client setting suppresses
        // ability effects.
        if (WatheExtendedCompat.suppressClientAbilityEffects())
            return;
        world.method_8486(
            player.method_23317(),
            player.method_23318(),
            player.method_23321(),
            sound,
            class_3419.field_15248,
            volume,
            pitch,
            false);
    }

    private static void particle(
        class_1657 player,
        class_2394 particle,
        double radius,
        double height
    ) {
        if (WatheExtendedCompat.suppressClientAbilityEffects())
            return;
        // Post-decrement: a budget of 1 allows one more spawn, and a budget of 0 refuses.
        if (particleBudget-- <= 0)
            return;
        PhotonFxClient.local(player, player.method_19538(), "springtrap",
                FxPhase.AURA, 2, 16, .5F);
    }

    private static final class Effects {
        private class_243 position;
        private double distance;
        /**
         * Starting at -20 lets the first step pass the 5- or 7-tick gap check right away.
         */
        private int lastStep = -20;
        private int nextAmbient;
        private boolean left;
        private long transformAge = -1L;

        private Effects(class_243 position) {
            this.position = position;
        }
    }
}
