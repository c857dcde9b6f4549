/*
 * Records the infection's owner and gates periodic checks: the first is due 200 ticks after
 * infection, and each due check pushes the next one 100 ticks past the tick it was called with.
 */
package net.welbero.anshar;

public final class PlagueInfection {
    public final java.util.UUID owner;
    private int nextCheck;

    public PlagueInfection(java.util.UUID owner, int infectedAt) {
        this.owner = owner;
        nextCheck = infectedAt + 200;
    }

    public boolean checkDue(int tick) {
        if (tick < nextCheck) return false;
        nextCheck = tick + 100;
        return true;
    }
}
