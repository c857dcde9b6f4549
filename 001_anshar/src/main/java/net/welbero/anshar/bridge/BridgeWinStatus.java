package net.welbero.anshar.bridge;

/**
 * Win states Anshar references across roles, mapped to the backend's own
 * state set at the boundary.
 */
public enum BridgeWinStatus {
    /**
     * Reordering these constants changes their ordinal values.
     */
    NONE,
    KILLERS,
    PASSENGERS,
    TIME,
    LOOSE_END,
}
