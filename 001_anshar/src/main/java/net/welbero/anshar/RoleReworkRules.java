package net.welbero.anshar;

/** Constants and pure rules shared by the reworked roles. */
public final class RoleReworkRules {
    public static final double LAWLIET_RANGE = 10.0D;
    public static final int GUARD_TICKS = -1;
    public static final int GUARD_COOLDOWN = 90;
    public static final int PATROL_TICKS = 160;
    public static final int PATROL_USES = 3;
    public static final int PATROL_COOLDOWN = 60;
    public static final int DEMOLITION_FUSE = 60;
    public static final int DEMOLITION_COST = 125;
    public static final int DEMOLITION_COOLDOWN = 75;
    public static final int DEMOLITION_GOAL = 2;
    public static final double DEMOLITION_RADIUS = 2.5D;

    private RoleReworkRules() {
    }

    /** 90, 120, 150 or 180 by number of completed Lawliet checks, capped at 3. */
    public static int lawlietCooldown(int completedChecks) {
        // Negative counts give 90. Anything from 3 up gives 180.
        return GUARD_COOLDOWN + 30 * Math.clamp(completedChecks, 0, 3);
    }

    public static boolean highRisk(boolean innocent, boolean killer) {
        // Any role that is not innocent counts as high risk, even if it is not a killer.
        return killer || !innocent;
    }

    /** Mood to drain: at most the request, never taking mood below 0.5 nor the total spent past 0.5. */
    public static float calamityDrain(float mood, float spent, float requested) {
        // Any NaN or infinite input drains nothing.
        if (!Float.isFinite(mood) || !Float.isFinite(spent) || !Float.isFinite(requested)) {
            return 0.0F;
        }
        // Mood 0.8, spent 0.1 and request 0.5 give min(0.5, min(0.3, 0.4)) = 0.3. Mood already
        // below 0.5 gives 0.
        return Math.max(0.0F, Math.min(
                Math.max(0.0F, requested),
                Math.min(mood - 0.5F, 0.5F - Math.max(0.0F, spent))));
    }
}
