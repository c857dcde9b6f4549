package net.welbero.anshar.bridge;

import net.minecraft.class_2960;

/**
 * Registration descriptor for a role.
 *
 * @param maxSprintTime see {@link #SPRINT_UNLIMITED} and {@link #SPRINT_CIVILIAN}.
 */
public record BridgeRoleSpec(
        class_2960 id,
        int color,
        boolean innocent,
        boolean canUseKiller,
        BridgeMoodType moodType,
        int maxSprintTime,
        boolean canSeeTime) {

    /** {@code maxSprintTime} value meaning the role may always sprint. */
    public static final int SPRINT_UNLIMITED = Integer.MAX_VALUE;
    /** {@code maxSprintTime} value marking the civilian sprint time. */
    public static final int SPRINT_CIVILIAN = -1;
}
