/*
 * Stateless checks for a timed transformation window, a deduction goal and shield use, with every
 * limit held in the constants.
 */
package net.welbero.anshar;

public final class IdentityRules {
    public static final int FINAL_MINUTE = 1200, EARLY_TRANSFORM_TICKS = 1200, SHIELDS = 4, DEDUCTION_COOLDOWN = 400;

    private IdentityRules() {}

    public static boolean shouldTransform(int remaining, boolean alreadyTriggered) {
        return !alreadyTriggered && remaining > 0 && remaining <= FINAL_MINUTE;
    }

    public static int deductionGoal(int opponents) {
        // Takes half the opponents rounded up, with at least 1: 0 or 1 opponent gives 1, and 5
        // opponents give 3.
        return java.lang.Math.max(1, (opponents + 1) / 2);
    }

    public static boolean transformationExpired(boolean early, int remaining) {
        return early && remaining <= 0;
    }

    public static int tickTransformation(boolean early, boolean meeting, int remaining) {
        return early && !meeting ? java.lang.Math.max(0, remaining - 1) : remaining;
    }

    public static int absorbShield(boolean transformed, int shields) {
        // Returns the shields left after absorbing one hit, clamping to SHIELDS first, or -1 when
        // nothing is absorbed; for example, 6 shields give min(4, 6) - 1 = 3.
        return transformed && shields > 0 ? java.lang.Math.min(SHIELDS, shields) - 1 : -1;
    }
}
