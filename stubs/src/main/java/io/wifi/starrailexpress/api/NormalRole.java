// Stand-in for StarRailExpress's ordinary role class (not served by any registry): an SRERole with team and revolver setters.
package io.wifi.starrailexpress.api;

import net.minecraft.class_2960;

public class NormalRole extends SRERole {
    public NormalRole(class_2960 identifier, int color, boolean innocent, boolean canUseKiller, MoodType moodType, int maxSprintTime, boolean canSeeTime) {
        super(identifier, color, innocent, canUseKiller, moodType, maxSprintTime, canSeeTime);
    }

    public NormalRole setNeutrals(boolean neutrals) { this.neutrals = neutrals; return this; }
    public NormalRole setVigilanteTeam(boolean vigilanteTeam) { this.vigilanteTeam = vigilanteTeam; return this; }
    public NormalRole setSpecialVigilante(boolean specialVigilante) { this.specialVigilante = specialVigilante; return this; }
    public NormalRole setOccupiedRoleCount(int count) { this.occupiedRoleCount = count; return this; }
    public NormalRole setAbleToPickUpRevolver(boolean able) { this.ableToPickUpRevolver = able; return this; }
    public NormalRole setCanPickUpRevolver(boolean can) { this.canPickUpRevolver = can; return this; }
}
