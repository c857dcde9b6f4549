package net.welbero.anshar.bridge;

import net.minecraft.class_2960;

/**
 * A game role, common-typed across backends.
 */
public interface BridgeRole {

    class_2960 id();

    /** Display color of the role. */
    int color();

    boolean isInnocent();

    boolean canUseKiller();

    /**
     * Defaults to false, so only backends that override it report a vigilante.
     */
    default boolean isVigilante() {
        return false;
    }

    BridgeMoodType moodType();

    int maxSprintTime();

    boolean canSeeTime();
}
