package net.welbero.anshar.bridge;

/**
 * Common-typed accessor over a player's mood component.
 */
public interface BridgeMood {

    float mood();

    void setMood(float mood);

    /**
     * The thresholds for both checks are set by the backend, not here.
     */
    boolean isLowerThanMid();

    boolean isLowerThanDepressed();

    void sync();
}
