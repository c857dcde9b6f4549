/*
 * Timestamps of a gambler win after which invisibility and invulnerability end, checked against
 * the current tick.
 */
package net.welbero.anshar.gambler;

public record GamblerVictory(long invisibleUntil, long invulnerableUntil) {
    public static final int INVISIBLE_TICKS = 12 * 20;
    public static final int INVULNERABLE_TICKS = 3 * 20;

    /**
     * Won at tick 1000: invisible through tick 1239, invulnerable through tick 1059.
     */
    public static GamblerVictory wonAt(long tick) {
        return new GamblerVictory(tick + INVISIBLE_TICKS, tick + INVULNERABLE_TICKS);
    }

    public boolean invisible(long tick) {
        return tick < invisibleUntil;
    }

    public boolean invulnerable(long tick) {
        return tick < invulnerableUntil;
    }
}
