/*
 * Holds fixed Subaru thresholds: spawning needs at least 20 participants and one sheriff slot,
 * returns are limited to uses 0 and 1 while unlocked, and a designation wins only on the true
 * killer when exactly one killer is alive.
 */
package net.welbero.anshar;

public final class SubaruRules {
    public static final int MIN_PLAYERS = 20;
    public static final int SHERIFF_SLOTS = 1;
    public static final int MAX_RETURNS = 2;

    private SubaruRules() {
    }

    public static boolean canSpawn(int participants, int sheriffSlots) {
        return participants >= MIN_PLAYERS && sheriffSlots >= SHERIFF_SLOTS;
    }

    public static boolean canReturn(int used, boolean locked) {
        return !locked && used >= 0 && used < MAX_RETURNS;
    }

    public static boolean winsDesignation(boolean trueKiller, long livingKillers) {
        return trueKiller && livingKillers == 1;
    }
}
