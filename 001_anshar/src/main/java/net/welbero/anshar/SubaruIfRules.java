/*
 * Pure rule functions for Subaru If: page count, when greed may be submitted, the greed cooldown
 * and the wrath cooldown after a trigger.
 */
package net.welbero.anshar;

public final class SubaruIfRules {
    private SubaruIfRules() {}

    public static int pages(int bodies, int tasks, long elapsed) {
        // One substitute counts per two tasks, with none before elapsed 2400 and a cap of 3, or 4
        // from 6000 on. For example, 2 bodies and 9 tasks at 3000 give 2 + min(3, 4) = 5, capped
        // to 4.
        int substitutes = elapsed < 2400L
                ? 0
                : Math.min(
                elapsed >= 6000L ? 4 : 3,
                Math.max(0, tasks) / 2
        );

        return Math.min(
                4,
                Math.clamp(bodies, 0, 4) + substitutes
        );
    }
    public static boolean maySubmitGreed(int surveys, long elapsed, long sinceDamage) {
        return surveys >= 8
                && elapsed >= 3600L
                && sinceDamage >= 600L;
    }
    public static int greedCooldown(int failures) {
        // 0, 1 and 2 or more failures give 45, 60 and 75.
        return 45 + 15 * Math.clamp(failures, 0, 2);
    }
    public static int wrathCooldownAfterTrigger(int remainingToken, boolean alreadyUsed, boolean trustedClose) {
        int remaining = Math.max(0, remainingToken);
        // A trusted, close first trigger takes 200 off the remaining value but keeps at least 20:
        // 500 becomes 300, 100 becomes 20, and 10 stays 10 through Math.min.
        return alreadyUsed || !trustedClose || remaining == 0 ? remaining : Math.min(remaining, Math.max(20, remaining - 200));
    }
}
