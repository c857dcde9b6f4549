/*
 * Plays a short first-person hand gesture chosen by role. begin starts an 18-tick animation,
 * unless the role's profile has no gesture. refine can swap the gesture by shape while it runs.
 * tick counts down, and apply offsets and rotates the hand's matrix stack. A sine curve scales the
 * pose so it starts and ends at rest.
 */
package net.welbero.anshar.client.presentation;

import net.welbero.anshar.visual.RoleFxProfile;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

public final class SkillHandAnimation {
    private static RoleFxProfile.Gesture gesture = RoleFxProfile.Gesture.NONE;
    private static int ticks;

    private SkillHandAnimation() {}

    public static void begin(String role) {
        gesture = RoleFxProfile.of(role).gesture();
        ticks = gesture == RoleFxProfile.Gesture.NONE ? 0 : 18;
    }

    /**
     * Ignored once the animation has ended, so a late refine cannot restart it.
     */
    public static void refine(String role, int shape) { if (ticks > 0) gesture = RoleFxProfile.gesture(role, shape); }

    public static void tick() { if (ticks > 0) ticks--; }

    public static void clear() { ticks = 0; gesture = RoleFxProfile.Gesture.NONE; }

    /** Applies a short first-person gesture on top of the existing hand transforms. */
    public static void apply(class_4587 matrices, float delta, boolean left) {
        if (ticks <= 0) return;
        // progress goes from 0 to 1 across the 18 ticks. Example: ticks 9 and delta 0 give 0.5,
        // the curve's peak of 1.
        float progress = (18 - ticks + delta) / 18F;
        float curve = (float) Math.sin(Math.min(1F, Math.max(0F, progress)) * Math.PI);
        // Mirrors sideways offsets and rotations for the left hand.
        float side = left ? -1F : 1F;
        float x = 0F, y = 0.14F, z = -0.12F, pitch = -18F, yaw = 0F, roll = 0F;
        switch (gesture) {
            case PALM -> { pitch = -28F; roll = side * -16F; }
            case POINT -> { y = 0.06F; z = -0.25F; pitch = -12F; yaw = side * -8F; }
            case SEAL -> { x = side * -0.12F; y = 0.20F; roll = side * -28F; }
            // Moves from +0.22 to -0.22 (times side) while yawing from +28 to -28 degrees.
            case SWEEP -> { x = side * (0.22F - progress * 0.44F); pitch = -10F; yaw = side * (28F - progress * 56F); }
            case GRIP -> { z = 0.02F; y = 0.09F; pitch = -22F; roll = side * 12F; }
            // sin(progress·5π) gives two and a half side-to-side wiggles over the animation.
            case WRITE -> { x = (float) Math.sin(progress * Math.PI * 5) * 0.045F; y = 0.12F; pitch = -10F; roll = side * -8F; }
            case RAISE -> { x = side * 0.12F; y = 0.25F; z = -0.16F; pitch = -35F; roll = side * -22F; }
            case PRESS -> { x = side * 0.08F; y = 0.12F - progress * 0.28F; z = -0.18F; pitch = 18F; roll = side * -14F; }
            case NONE -> { return; }
        }
        matrices.method_46416(x * curve, y * curve, z * curve);
        // Rotations are applied pitch, yaw, then roll. Reordering them changes the final pose.
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pitch * curve));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(yaw * curve));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(roll * curve));
    }
}
