/*
 * Static constants and formulas with no game state; callers pass in counts, flags and mood values.
 */
package net.welbero.anshar;

/** Pure timing and eligibility rules for reworked roles. */
public final class RoleReworkRules {
    public static final double LAWLIET_RANGE = 10.0;
    public static final int GUARD_TICKS = 120;
    public static final int GUARD_COOLDOWN = 60;
    public static final int PATROL_TICKS = 160;
    public static final int PATROL_USES = 3;
    public static final int PATROL_COOLDOWN = 60;
    public static final int DEMOLITION_FUSE = 60;
    public static final int DEMOLITION_COST = 125;
    public static final int DEMOLITION_COOLDOWN = 75;
    public static final int DEMOLITION_GOAL = 2;
    public static final double DEMOLITION_RADIUS = 2.5;

    private RoleReworkRules() {}

    public static int lawlietCooldown(int completedChecks) {
        // Adds 30 per completed check, counting at most 3: 0 gives 90, 2 gives 150, 5 gives 180.
        return 90 + 30 * Math.clamp(completedChecks, 0, 3);
    }

    public static boolean highRisk(boolean innocent, boolean killer) {
        // Only an innocent non-killer is low risk.
        return killer || !innocent;
    }

    /** Limits the drain so mood stays at or above 0.5 and total spending stays within 0.5. */
    public static float calamityDrain(float mood, float spent, float requested) {
        if (!Float.isFinite(mood) || !Float.isFinite(spent) || !Float.isFinite(requested)) return 0.0F;
        // Non-finite input drains nothing. Mood 0.8, spent 0.2 and requested 0.5 give min(0.5,
        // 0.3, 0.3) = 0.3.
        return Math.max(0.0F, Math.min(Math.max(0.0F, requested),
                Math.min(mood - 0.50F, 0.50F - Math.max(0.0F, spent))));
    }
}
