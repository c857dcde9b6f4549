// Stand-in for wathe's Role (not served by any registry): a role's id, colour, side flags, mood type, sprint time.
package dev.doctor4t.wathe.api;

import net.minecraft.class_2960;

public class Role {
    public enum MoodType { REAL, FAKE }

    private final class_2960 identifier;
    private final int color;
    private final boolean innocent, canUseKiller, canSeeTime;
    private final MoodType moodType;
    private final int maxSprintTime;

    public Role(class_2960 identifier, int color, boolean isInnocent, boolean canUseKiller, MoodType moodType, int maxSprintTime, boolean canSeeTime) {
        this.identifier = identifier;
        this.color = color;
        this.innocent = isInnocent;
        this.canUseKiller = canUseKiller;
        this.moodType = moodType;
        this.maxSprintTime = maxSprintTime;
        this.canSeeTime = canSeeTime;
    }

    public class_2960 identifier() { return identifier; }
    public int color() { return color; }
    public boolean isInnocent() { return innocent; }
    public boolean canUseKiller() { return canUseKiller; }
    public MoodType getMoodType() { return moodType; }
    public int getMaxSprintTime() { return maxSprintTime; }
    public boolean canSeeTime() { return canSeeTime; }

    @Override public String toString() { return String.valueOf(identifier); }
}
