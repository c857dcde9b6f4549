package net.welbero.anshar.bridge;

import java.util.UUID;

/**
 * Common-typed accessor over a player's poison component.
 */
public interface BridgePoison {

    int poisonTicks();

    UUID poisoner();

    /**
     * Ticks and poisoner are set together, so the poisoner always goes with the current timer.
     */
    void setPoisonTicks(int ticks, UUID poisoner);

    void reset();

    void sync();
}
