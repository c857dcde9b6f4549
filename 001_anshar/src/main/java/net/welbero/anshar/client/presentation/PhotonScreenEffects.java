/*
 * Drives a timed full-screen post effect for ability use. trigger picks per-role strengths and a
 * lifetime of at most 60 ticks, and a higher-or-equal importance can replace a running effect.
 * tick counts the lifetime down, and render builds the shader lazily, resizes it to the window and
 * feeds it uniforms scaled by a sine fade. All state is static and shared. close releases the
 * shader, and a shader failure turns rendering off until the next resource reload clears the flag.
 */
package net.welbero.anshar.client.presentation;

import java.io.IOException;

import net.welbero.anshar.compat.WatheExtendedCompat;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

import org.slf4j.LoggerFactory;

public final class PhotonScreenEffects {
    private static class_279 processor;
    private static int width;
    private static int height;
    private static int ticks;
    private static int duration;
    private static int priority;
    private static float distortion;
    private static float desaturation;
    private static float grain;
    private static float vignette;
    private static boolean enabled = true;
    private static boolean failed;

    private PhotonScreenEffects() {}

    /**
     * Drops the post effect on resource reload so it is rebuilt from the new
     * resources, and allows a previously failed shader to be retried.
     */
    public static void initialize() {
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override public class_2960 getFabricId() { return class_2960.method_60655("anshar", "photon_screen_effects"); }
            // Close and the flag reset are posted to the client thread with execute, so they run
            // between frames rather than during render.
            @Override public void method_14491(class_3300 manager) { class_310.method_1551().execute(() -> { close(); failed = false; }); }
        });
    }

    public static void trigger(String role, int lifetime, int importance) {
        // A running effect is replaced only by an equal or higher importance. Once ticks reaches
        // zero, any importance is accepted again.
        if (ticks > 0 && importance < priority) return;
        float strength = switch (role) {
            case "subaru", "kira" -> 0.0050F;
            case "the_entity" -> 0.0030F;
            case "magician", "gojo", "sukuna" -> 0.0015F;
            case "wonder_of_u" -> 0.0006F;
            default -> 0F;
        };
        // Unknown roles are ignored. schemer and scp_049 are kept despite zero distortion because
        // they still desaturate or vignette.
        if (strength == 0F && !role.equals("schemer") && !role.equals("scp_049")) return;
        distortion = strength;
        desaturation = role.equals("subaru") || role.equals("schemer") ? 0.85F : role.equals("scp_049") ? 0.75F : role.equals("the_entity") ? 0.60F : 0.12F;
        grain = role.equals("scp_049") ? 0.035F : 0F;
        vignette = role.equals("scp_049") || role.equals("schemer") ? 0.24F : role.equals("the_entity") ? 0.12F : 0F;
        // Example: kira with lifetime 100 gives distortion 0.005, desaturation 0.12, no grain or
        // vignette, and 60 ticks. A lifetime of zero or less leaves ticks at or below zero, so
        // nothing renders.
        duration = Math.min(60, lifetime);
        ticks = duration;
        priority = importance;
    }

    public static void tick() { if (ticks > 0) ticks--; }

    public static void enabled(boolean value) { enabled = value; if (!value) close(); }

    /**
     * Leaves the shader allocated; only close releases it.
     */
    public static void clear() { ticks = 0; priority = 0; }

    public static void close() {
        clear();
        if (processor != null) {
            processor.close();
            processor = null;
        }
    }

    public static void render(float delta) {
        class_310 client = class_310.method_1551();
        // This return is outside the try, so the finally block does not run for it.
        if (!enabled || failed || ticks <= 0 || client.field_1687 == null || client.field_1724 == null
                || client.field_1755 != null || WatheExtendedCompat.suppressClientAbilityEffects()
                || WatheExtendedCompat.ultraPerformance()) return;

        try {
            int w = client.method_22683().method_4489();
            int h = client.method_22683().method_4506();
            if (w <= 0 || h <= 0) return;
            // Setting width and height to 0 forces the resize below on a newly built processor.
            if (processor == null) {
                processor = new class_279(client.method_1531(), client.method_1478(), client.method_1522(), class_2960.method_60655("anshar", "shaders/post/ability_distortion.json"));
                width = height = 0;
            }
            if (w != width || h != height) {
                processor.method_1259(w, h);
                width = w;
                height = h;
            }
            // alpha runs from 1 down to 0 over the lifetime, and the sine curve is 0 at both ends
            // and peaks halfway. Example: duration 60, ticks 30, delta 0 gives alpha 0.5 and curve
            // 1.
            float alpha = Math.max(0F, Math.min(1F, (ticks - delta) / Math.max(1, duration)));
            float curve = (float) Math.sin(alpha * Math.PI);
            // Screen distortion follows the screen-shake preference.
            processor.method_57799("Strength", WatheExtendedCompat.disableScreenShake() ? 0F : distortion * curve);
            processor.method_57799("Desaturation", desaturation * curve);
            processor.method_57799("Grain", grain * curve);
            processor.method_57799("Vignette", vignette * curve);
            // Elapsed ticks plus the partial tick, divided by 20, so Phase grows steadily from 0.
            processor.method_57799("Phase", (duration - ticks + delta) / 20.0F);
            processor.method_1258(delta);
        } catch (IOException | RuntimeException exception) {
            // failed stays set until the reload listener clears it, so a broken shader is not
            // rebuilt every frame.
            failed = true;
            close();
            LoggerFactory.getLogger("Anshar/Photon").warn("Ability post effect disabled after shader failure", exception);
        } finally {
            // Runs whenever the try block was entered, including the zero-size early return and
            // the failure path.
            client.method_1522().method_1235(false);
        }
    }
}
