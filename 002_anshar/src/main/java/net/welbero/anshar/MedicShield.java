/*
 * Tracks one protective charge: grant succeeds only while none is held, consume only while one is,
 * and clear drops it unconditionally.
 */
package net.welbero.anshar;

/** Single-charge protection. */
public final class MedicShield {
    private boolean active;

    public boolean grant() {
        if (active) return false;
        active = true;
        return true;
    }

    public boolean consume() {
        if (!active) return false;
        active = false;
        return true;
    }

    public boolean active() { return active; }
    public void clear() { active = false; }
}
