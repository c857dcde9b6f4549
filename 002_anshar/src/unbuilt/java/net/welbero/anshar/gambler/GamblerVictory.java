/*
 * Records when the effects of a Gambler win run out: wonAt adds 160 ticks of invisibility and 40
 * of invulnerability to the win time, and each check holds only strictly before its end tick.
 */
package net.welbero.anshar.gambler;

public record GamblerVictory(long invisibleUntil, long invulnerableUntil) {
    public static final int INVISIBLE_TICKS = 160;
    public static final int INVULNERABLE_TICKS = 40;

    public static GamblerVictory wonAt(long now) {
        return new GamblerVictory(now + INVISIBLE_TICKS, now + INVULNERABLE_TICKS);
    }

    public boolean invisible(long now) { return now < invisibleUntil; }
    public boolean invulnerable(long now) { return now < invulnerableUntil; }
}
