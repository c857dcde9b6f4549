/*
 * Declares a per-player winner override keyed by UUID, returning a nullable Boolean.
 */
package net.welbero.anshar.sre;

import java.util.UUID;

public interface SreVictoryOverride {
    Boolean anshar$winnerOverride(UUID playerId);
}
