package net.welbero.anshar.bridge;

/**
 * Common-typed game status.
 */
public enum BridgeGameStatus {
    /**
     * Reordering these constants changes their ordinal values.
     */
    INACTIVE,
    STARTING,
    ACTIVE,
    STOPPING,
}
