/*
 * Spawn, return and win checks for Subaru as plain functions; the player minimum for spawning is
 * read from config.
 */
package net.welbero.anshar;

import net.welbero.anshar.config.AnsharNumericConfig;

public final class SubaruRules {
    public static final int MAX_RETURNS = 2;
    public static final int MIN_PLAYERS = 20;
    public static final int SHERIFF_SLOTS = 1;

    private SubaruRules() {
    }

    public static boolean canSpawn(int participants, int sherifs) {
        return participants >= minimumPlayers() && sherifs >= SHERIFF_SLOTS;
    }

    public static int minimumPlayers() {
        return (int) AnsharNumericConfig.value("subaru_min_players");
    }
    /**
     * Counts 0 and 1 may return, which allows at most MAX_RETURNS returns; a negative count or a
     * locked state refuses.
     */
    public static boolean canReturn(int returns, boolean locked) {
        return !locked
                && returns >= 0
                && returns < MAX_RETURNS;
    }

    /**
     * The designation wins only for the true killer when exactly one hostile remains.
     */
    public static boolean winsDesignation(boolean trueKiller, long remainingHostiles) {
        return trueKiller && remainingHostiles == 1L;
    }
}
