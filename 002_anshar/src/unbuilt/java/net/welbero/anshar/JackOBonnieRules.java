/*
 * Tuning numbers and pure rule checks for a trap role. Placing needs fewer than two active traps,
 * a supported spot and no frenzy. Igniting needs an armed, unexpired trap, a visible hostile
 * target within 5 blocks, and the same frenzy state as at the start.
 */
package net.welbero.anshar;

public final class JackOBonnieRules {
    public static final int EMBER_PRICE = 125;
    public static final int URN_PRICE = 175;
    public static final int MAX_TRAPS = 2;
    public static final int ARM_TICKS = 40;
    public static final int TRAP_TICKS = 900;
    public static final int MARK_TICKS = 120;
    public static final int CAST_TICKS = 10;
    public static final int COOLDOWN_TICKS = 800;
    public static final int DISARM_TICKS = 30;
    public static final double TRACK_RANGE = 10.0;
    public static final double IGNITE_RANGE = 5.0;

    private JackOBonnieRules() {
    }

    public static boolean canPlace(int activeTraps, boolean frenzied, boolean supported) {
        return activeTraps < MAX_TRAPS && !frenzied && supported;
    }

    public static boolean canIgnite(long now, long expires, long readyAt, double distanceSquared,
                                     boolean visible, boolean hostile, boolean frenzied, boolean startedFrenzied) {
        // Range is compared squared, so a target exactly 5 blocks away gives 25 and still passes.
        // The time window includes readyAt and excludes expires.
        return now < expires && now >= readyAt && distanceSquared <= IGNITE_RANGE * IGNITE_RANGE
                && visible && hostile && frenzied == startedFrenzied;
    }
}
