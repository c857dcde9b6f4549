/*
 * Tuning constants and pure decision functions for trap placement, a cooldown countdown, a
 * stand-still lurk counter, mark capacity and an ignite check; callers pass in all state.
 */
package net.welbero.anshar;

public final class JackOBonnieRules {
    public static final int EMBER_PRICE = 100, URN_PRICE = 150, MAX_TRAPS = 2, ARM_TICKS = 40,
            TRAP_TICKS = 1200, MARK_TICKS = 160, MAX_MARKS = 3, CAST_TICKS = 15, COOLDOWN_TICKS = 700,
            LURK_TICKS = 40, LURK_COOLDOWN_TICKS = 400, NORMAL_SLOW_TICKS = 60, FRENZY_SLOW_TICKS = 40,
            FRENZY_DARKNESS_TICKS = 30, DISARM_TICKS = 30;
    public static final double TRACK_RANGE = 12, IGNITE_RANGE = 6, LURK_RANGE = 5, DOOR_RANGE = 2.5,
            STILL_DISTANCE_SQUARED = 0.09;

    private JackOBonnieRules() {}

    public static int remainingCooldown(long originNow, long readyAt, boolean activeRound) {
        // Clamps readyAt - originNow to 0..Integer.MAX_VALUE so a large gap cannot wrap when cast
        // to int; outside an active round the result is 0.
        return activeRound ? (int) java.lang.Math.min(Integer.MAX_VALUE, java.lang.Math.max(0, readyAt - originNow)) : 0;
    }

    public static boolean canPlace(int activeTraps, boolean frenzied, boolean supported) {
        return activeTraps < MAX_TRAPS && !frenzied && supported;
    }

    public static int lurkProgress(int previous, boolean eligible, boolean sameTarget, boolean stayedStill) {
        // The counter resets to 0 when ineligible or moving, restarts at 1 on a new target, and
        // otherwise climbs by one up to LURK_TICKS, so 39 becomes 40 and 40 stays 40.
        return eligible && stayedStill ? sameTarget ? java.lang.Math.min(LURK_TICKS, previous + 1) : 1 : 0;
    }

    public static boolean canAddMark(int activeMarks, boolean alreadyMarked) {
        // Re-marking an already marked target is allowed even when all MAX_MARKS slots are full.
        return alreadyMarked || activeMarks < MAX_MARKS;
    }

    public static boolean canIgnite(long now, long expires, long readyAt, double distanceSquared,
            boolean visible, boolean hostile, boolean frenzied, boolean startedFrenzied) {
        // The frenzy state must match the one at cast start, so a change in either direction
        // blocks ignition.
        return now < expires && now >= readyAt && distanceSquared <= IGNITE_RANGE * IGNITE_RANGE
                && visible && hostile && frenzied == startedFrenzied;
    }
}
