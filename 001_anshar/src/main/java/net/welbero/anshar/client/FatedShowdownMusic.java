/*
 * Plays one looping background track on the client, driven by action codes from
 * FatedShowdownS2CPacket: start, stop, clash, duck and four volume phases. All the shared static
 * state lives on the client thread: packets are handed over with execute, and an end-of-tick hook
 * drops a finished track, counts down the clash flash and ducks sounds in the
 * class_3419.field_15247 category while a track plays. initialize must run before any packet
 * arrives, and repeat calls do nothing. LoopingMusic sets its own volume each tick from its
 * fade-in age, phase interpolation, duck envelope, clash timer and fade-out.
 */
package net.welbero.anshar.client;

import java.util.Map;

import net.welbero.anshar.Anshar;
import net.welbero.anshar.client.mixin.audio.SoundManagerAccessor;
import net.welbero.anshar.client.mixin.audio.SoundSystemAccessor;
import net.welbero.anshar.network.FatedShowdownS2CPacket;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1101;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4235;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

@Environment(EnvType.CLIENT)
public final class FatedShowdownMusic {
    /**
     * The one tracked instance, or null. start replaces it, and stop(0) and the tick hook clear
     * it, so at most one LoopingMusic is tracked at a time.
     */
    private static LoopingMusic active;
    /**
     * Ticks left of the full-screen clash flash. Action 2 sets it to 24, each client tick lowers
     * it by one, and start zeroes it.
     */
    private static int clashOverlayTicks;
    /**
     * The ducking state last written to the record sources. Sources are rewritten only when the
     * wanted state differs from this, or on a periodic rescan.
     */
    private static boolean recordsDucked;
    /**
     * Countdown to the next rescan while ducked. It is only read and lowered while recordsDucked
     * is true.
     */
    private static int recordDuckingScanTicks;
    private static boolean initialized;

    private FatedShowdownMusic() {
    }

    public static void initialize() {
        // Both client entry points call this; only the first call registers.
        if (initialized) return;
        initialized = true;
        ClientPlayNetworking.registerGlobalReceiver(FatedShowdownS2CPacket.ID,
                (payload, context) -> context.client().execute(() -> handle(payload)));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Drops a track once method_4793 reports true, for example after a fade-out ends, so
            // isPlaying and the ducking below no longer count it.
            if (active != null && active.method_4793()) {
                active = null;
            }
            if (clashOverlayTicks > 0) {
                clashOverlayTicks--;
            }
            // This runs after the null-out above, so records are restored on the same tick a track
            // finishes.
            updateRecordDucking(client, active != null && !active.method_4793());
        });
        HudRenderCallback.EVENT.register((context, tickCounter) -> renderClashOverlay(context));
        // On disconnect the track is cut at once, with no fade.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> stop(0));
    }

    /**
     * Previews use the same single slot as packet-driven music, so a preview replaces any running
     * track. It uses a fixed 10-tick fade-in, and stopPreview a 10-tick fade-out.
     */
    public static void playPreview(class_2960 soundId) {
        start(soundId, 10);
    }

    public static void stopPreview() {
        stop(10);
    }

    private static void handle(FatedShowdownS2CPacket payload) {
        // Codes 3 to 7 do nothing when no track is active. Code 2 still shows the overlay and
        // plays its sound when no track is active.
        switch (payload.action()) {
            case 0 -> start(payload.soundId(), payload.fadeTicks());
            case 1 -> stop(payload.fadeTicks());
            case 2 -> {
                if (active != null) {
                    active.domainClash();
                }
                clashOverlayTicks = 24;
                class_310.method_1551().method_1483()
                        .method_4873(class_1109.method_4757(class_3417.field_38830, 0.55F, 1.0F));
            }
            case 3 -> {
                if (active != null) {
                    // The floor of 10 here is raised again to 20 inside duck, so every duck lasts
                    // at least 20 ticks.
                    active.duck(Math.max(10, payload.fadeTicks()));
                }
            }
            case 4 -> {
                if (active != null) {
                    active.setPhase(Phase.INTRO, payload.fadeTicks());
                }
            }
            case 5 -> {
                if (active != null) {
                    active.setPhase(Phase.MAIN, payload.fadeTicks());
                }
            }
            case 6 -> {
                if (active != null) {
                    active.setPhase(Phase.CLIMAX, payload.fadeTicks());
                }
            }
            case 7 -> {
                if (active != null) {
                    active.setPhase(Phase.END, payload.fadeTicks());
                }
            }
            default -> Anshar.LOGGER.warn("Ignoring unknown fated-showdown audio action {}", payload.action());
        }
    }

    private static void renderClashOverlay(class_332 context) {
        if (clashOverlayTicks <= 0) {
            return;
        }
        int alpha;
        // With the counter starting at 24, counts 24 to 22 give alpha 255, counts 21 to 3 give
        // 235, and the last two give 120.
        if (clashOverlayTicks >= 22) {
            alpha = 255;
        } else if (clashOverlayTicks > 2) {
            alpha = 235;
        } else {
            alpha = 120;
        }
        // At counts 22 and above the fill is opaque white (alpha 255 with all RGB bits set). Below
        // that only the alpha bits are set, so the fill is black and partly transparent.
        int color = clashOverlayTicks >= 22 ? (alpha << 24) | 0x00FFFFFF : alpha << 24;
        context.method_25294(0, 0, context.method_51421(), context.method_51443(), color);
    }

    private static void start(class_2960 soundId, int fadeTicks) {
        class_310 client = class_310.method_1551();
        // Null or unregistered ids are logged and ignored. Because stop(0) comes after these
        // checks, a bad id leaves the current track playing.
        if (soundId == null || !class_7923.field_41172.method_10250(soundId)) {
            Anshar.LOGGER.warn("Fated-showdown BGM {} is not registered; continuing without audio", soundId);
            return;
        }
        class_3414 sound = class_7923.field_41172.method_10223(soundId);
        if (sound == null) {
            Anshar.LOGGER.warn("Fated-showdown BGM {} resolved to null; continuing without audio", soundId);
            return;
        }
        // The previous track is ended at once rather than faded, so only the new instance is left
        // under active.
        stop(0);
        clashOverlayTicks = 0;
        client.method_1538().method_4859();
        // The fade-in is clamped to at least 1 because baseVolume divides age by it. A fade of 0
        // therefore reaches full phase volume on the first tick.
        active = new LoopingMusic(sound, Math.max(1, fadeTicks));
        client.method_1483().method_4873(active);
        Anshar.LOGGER.debug("Started fated-showdown BGM {} with {} fade-in ticks", soundId, fadeTicks);
    }

    /** A track counts as playing until its sound instance reports done. */
    public static boolean isPlaying() {
        return active != null && !active.method_4793();
    }

    private static void stop(int fadeTicks) {
        if (active == null) {
            return;
        }
        // A non-positive fade ends the track and clears active now. A positive fade leaves active
        // set until the tick hook sees method_4793 report true.
        if (fadeTicks <= 0) {
            active.finish();
            active = null;
        } else {
            active.fadeOut(fadeTicks);
        }
        Anshar.LOGGER.debug("Stopping fated-showdown BGM with {} fade-out ticks", fadeTicks);
    }

    private static void updateRecordDucking(class_310 client, boolean shouldDuck) {
        if (client == null) {
            return;
        }
        boolean stateChanged = shouldDuck != recordsDucked;
        // While ducked, rescan periodically so newly started records are ducked too.
        if (!stateChanged && (!shouldDuck || --recordDuckingScanTicks > 0)) {
            return;
        }
        recordsDucked = shouldDuck;
        recordDuckingScanTicks = shouldDuck ? 5 : 0;
        // The sources are reached through mixin accessors. Any Throwable from this is logged at
        // debug and skipped, so the tick hook keeps running.
        try {
            class_1140 system = ((SoundManagerAccessor) client.method_1483()).anshar$getSoundSystem();
            for (Map.Entry<class_1113, class_4235.class_4236> entry : ((SoundSystemAccessor) system).anshar$getSources()
                    .entrySet()) {
                // The track itself uses category class_3419.field_15253 (see the constructor), so
                // it is never matched by this filter.
                if (entry.getKey().method_4774() != class_3419.field_15247) {
                    continue;
                }
                // Ducked sources get 0.2. Un-ducking writes a flat 1.0 rather than a value saved
                // earlier.
                float volume = shouldDuck ? 0.2F : 1.0F;
                entry.getValue().method_19735(source -> source.method_19647(volume));
            }
        } catch (Throwable throwable) {
            Anshar.LOGGER.debug("Could not update jukebox ducking", throwable);
        }
    }

    private enum Phase {
        INTRO,
        MAIN,
        CLIMAX,
        END
    }

    /**
     * A self-ticking sound whose volume field_5442 is recomputed in every method_16896 call. It
     * starts at 0 so the fade-in rises from silence.
     */
    private static final class LoopingMusic extends class_1101 {
        private final int fadeInTicks;
        private Phase phase = Phase.INTRO;
        /**
         * The current phase level and the bounds of its interpolation. All three start at the
         * INTRO level of 0.45.
         */
        private float phaseVolume = 0.45F;
        private float phaseStartVolume = 0.45F;
        private float phaseTargetVolume = 0.45F;
        private int phaseFadeTicks;
        private int phaseFadeTotal;
        private int age;
        /**
         * Countdown of a running fade-out. While it is nonzero, the other timers are frozen by the
         * early return in method_16896.
         */
        private int fadeOutTicks;
        private int fadeOutTotal;
        private int duckTicks;
        private int duckTotal;
        private int clashTicks;

        private LoopingMusic(class_3414 sound, int fadeInTicks) {
            super(sound, class_3419.field_15253, class_5819.method_43047());
            this.fadeInTicks = fadeInTicks;
            this.field_5446 = true;
            this.field_5451 = 0;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
            this.field_5442 = 0.0F;
            this.field_5441 = 1.0F;
        }

        @Override
        public void method_16896() {
            // age grows every tick without limit. baseVolume clamps age / fadeInTicks to 1, so
            // once fadeInTicks ticks have passed the fade-in factor stays at full.
            age++;
            if (fadeOutTicks > 0) {
                fadeOutTicks--;
                // The fade-out scales the current baseVolume linearly. Example with 10 ticks: the
                // first tick gives 9/10 of base, and at 0 the volume is 0 and the sound is ended.
                // Calling fadeOut again mid-fade restarts the countdown from the new length.
                field_5442 = baseVolume() * fadeOutTicks / fadeOutTotal;
                if (fadeOutTicks == 0) {
                    method_24876();
                }
                return;
            }
            if (duckTicks > 0) {
                duckTicks--;
            }
            if (clashTicks > 0) {
                clashTicks--;
            }
            if (phaseFadeTicks > 0) {
                // The counter is lowered before elapsed is computed. With a total of 20, the first
                // tick gives elapsed 1 (1/20 of the way) and the last gives 20, landing exactly on
                // the target.
                int elapsed = phaseFadeTotal - --phaseFadeTicks;
                phaseVolume = class_3532.method_16439(
                        class_3532.method_15363((float) elapsed / phaseFadeTotal, 0.0F, 1.0F),
                        phaseStartVolume,
                        phaseTargetVolume);
            }
            field_5442 = baseVolume();
        }

        private float baseVolume() {
            float intro = phaseVolume * class_3532.method_15363((float) age / fadeInTicks, 0.0F, 1.0F);
            // While clashTicks counts down the track is silent. The value 21 itself returns full
            // volume. Afterwards phaseVolume is 1.0, which domainClash sets.
            if (clashTicks == 21) {
                return 1.0F;
            }
            if (clashTicks > 0) {
                return 0.0F;
            }
            // The normal volume is phase level × fade-in factor × duck factor.
            return intro * duckVolume();
        }

        private float duckVolume() {
            if (duckTicks <= 0) {
                return 1.0F;
            }
            // The ramp is half the duck length, clamped to 1..10. For 20 ticks: it falls from 1.0
            // toward 0.4 over elapsed 0–9, then rises over the last 10 ticks, with no plateau. For
            // 40 ticks it holds 0.4 for elapsed 10–29.
            int ramp = Math.min(10, Math.max(1, duckTotal / 2));
            int elapsed = duckTotal - duckTicks;
            if (elapsed < ramp) {
                return class_3532.method_16439((float) elapsed / ramp, 1.0F, 0.4F);
            }
            if (duckTicks <= ramp) {
                // Example with ramp 10: duckTicks 10 gives 0.4, duckTicks 1 gives 0.94, and once
                // duckTicks reaches 0 duckVolume returns 1.0.
                return class_3532.method_16439((float) (ramp - duckTicks) / ramp, 0.4F, 1.0F);
            }
            return 0.4F;
        }

        private void duck(int ticks) {
            // A new duck restarts the envelope from the top, even if one is already running.
            duckTotal = Math.max(20, ticks);
            duckTicks = duckTotal;
        }

        /**
         * Only the current level and the target are overwritten. A phase fade still in progress
         * keeps running from its old start but now ends at 1.0.
         */
        private void domainClash() {
            phase = Phase.CLIMAX;
            phaseVolume = 1.0F;
            phaseTargetVolume = 1.0F;
            clashTicks = 21;
        }

        private void setPhase(Phase phase, int ticks) {
            this.phase = phase;
            // The new fade starts from the current level, so changing phase mid-fade continues
            // without a jump.
            phaseStartVolume = phaseVolume;
            phaseTargetVolume = switch (phase) {
                case INTRO -> 0.45F;
                case MAIN -> 1.0F;
                case CLIMAX -> 1.0F;
                case END -> 0.25F;
            };
            // The clamp guards the division in method_16896. A ticks value of 0 reaches the target
            // on the next tick.
            phaseFadeTicks = Math.max(1, ticks);
            phaseFadeTotal = phaseFadeTicks;
        }

        private void fadeOut(int ticks) {
            fadeOutTicks = Math.max(1, ticks);
            fadeOutTotal = fadeOutTicks;
        }

        private void finish() {
            method_24876();
        }
    }
}
