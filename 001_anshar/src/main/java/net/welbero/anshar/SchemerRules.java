package net.welbero.anshar;

/** Pure timing and condition decisions for the Schemer. */
public final class SchemerRules {
    /**
     * At 20 ticks a second, 80 is 4 s, 300 is 15 s and 100 is 5 s.
     */
    public static final int CHANNEL_TICKS = 80;
    public static final int EXECUTION_TICKS = 300;
    public static final int EYES_TICKS = 100;
    public static final int EYES_COOLDOWN = 1800;
    public static final double EYES_RANGE = 16D;

    private SchemerRules() {}

    /** Writing needs the player to stay nearly still; looking around is not checked. */
    public static boolean writingAllowed(double stepSquared, double displacementSquared, boolean eligible) {
        // Both limits are squared: a step of at most 0.05 and a total drift of at most 0.5.
        return eligible && stepSquared <= 0.0025D && displacementSquared <= 0.25D;
    }

    public static boolean cleansed(boolean alive, boolean rosterReady, long threats) {
        return alive && rosterReady && threats == 0L;
    }

    /**
     * Inclusive, so the execution is due on the deadline tick itself.
     */
    public static boolean executionDue(long now, long deadline) { return now >= deadline; }

    /**
     * Strictly fewer than 10, so exactly 10 survivors are not exposed.
     */
    public static boolean exposedToLawliet(int survivors) { return survivors < 10; }
}
