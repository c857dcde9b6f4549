package net.welbero.anshar.bridge;

/**
 * The game platform the bridge runs on.
 */
public enum BridgePlatform {
    /**
     * Returned by GameBridge.platform() to tell which backend is active.
     */
    WATHE,
    STARRAILEXPRESS
}
