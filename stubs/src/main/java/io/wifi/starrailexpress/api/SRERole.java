// Stand-in for StarRailExpress's role type (not served by any registry): id, colour, side flags, mood, sprint, team and instinct settings.
package io.wifi.starrailexpress.api;

import io.wifi.starrailexpress.util.ShopEntry;
import java.util.List;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

public class SRERole {
    public enum MoodType { REAL, FAKE, NONE }

    protected final class_2960 identifier;
    protected final int color;
    protected final boolean innocent, canUseKiller, canSeeTime;
    protected final MoodType moodType;
    protected final int maxSprintTime;
    protected boolean canUseInstinct, neutrals, vigilanteTeam, specialVigilante, ableToPickUpRevolver, canPickUpRevolver;
    protected int occupiedRoleCount = 1;
    protected InstinctType instinctType = InstinctType.DEFAULT, beSeenInstinctType = InstinctType.DEFAULT;

    public SRERole(class_2960 identifier, int color, boolean innocent, boolean canUseKiller, MoodType moodType, int maxSprintTime, boolean canSeeTime) {
        this.identifier = identifier; this.color = color; this.innocent = innocent; this.canUseKiller = canUseKiller;
        this.moodType = moodType; this.maxSprintTime = maxSprintTime; this.canSeeTime = canSeeTime;
        this.canUseInstinct = canUseKiller;
        this.ableToPickUpRevolver = this.canPickUpRevolver = innocent;
    }

    public class_2960 identifier() { return identifier; }
    public int color() { return color; }
    public boolean isInnocent() { return innocent; }
    public boolean canUseKiller() { return canUseKiller; }
    /** Killer team: can use killer items and is not a neutral. */
    public boolean isKiller() { return canUseKiller && !neutrals; }
    public boolean isNeutrals() { return neutrals; }
    public boolean isVigilanteTeam() { return vigilanteTeam; }
    public boolean isSpecialVigilante() { return specialVigilante; }
    public boolean canPickUpRevolver() { return canPickUpRevolver && ableToPickUpRevolver; }
    public boolean canSeeTime() { return canSeeTime; }
    public MoodType getMoodType() { return moodType; }
    public int getMaxSprintTime() { return maxSprintTime; }
    public int getOccupiedRoleCount() { return occupiedRoleCount; }
    public boolean canUseInstinct() { return canUseInstinct && instinctType != InstinctType.NONE; }
    public InstinctType getInstinctType() { return instinctType; }
    public InstinctType getBeSeenInstinctType() { return beSeenInstinctType; }

    public SRERole setCanUseInstinct(boolean canUseInstinct) { this.canUseInstinct = canUseInstinct; return this; }
    public SRERole setAllInstinctType(InstinctType type) { this.instinctType = type; return this; }
    public SRERole setAllBeSeenInstinctType(InstinctType type) { this.beSeenInstinctType = type; return this; }

    public class_2561 getName() { return class_2561.method_43471("announcement.role." + identifier.method_42094()); }
    public class_2561 getDescription() { return class_2561.method_43471("info.role." + identifier.method_12832()); }
    public class_2561 getGoal() { return class_2561.method_43471("goal.role." + identifier.method_12832()); }
    public boolean hasSimpleDescription() { return false; }
    public class_2561 getSimpleDescription() { return getDescription(); }
    /** The role's own shop; empty unless a role supplies one. */
    public List<ShopEntry> getShopEntries() { return List.of(); }
    public List<ShopEntry> getShopEntries(class_1657 player) { return getShopEntries(); }

    @Override public String toString() { return "SRERole[" + identifier + "]"; }
}
