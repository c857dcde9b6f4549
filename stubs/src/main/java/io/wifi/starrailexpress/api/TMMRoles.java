// Stand-in for StarRailExpress's role registry (not served by any registry): the four base roles plus every registered role, by id.
package io.wifi.starrailexpress.api;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;

public final class TMMRoles {
    public static final Map<class_2960, SRERole> ROLES = new LinkedHashMap<>();
    public static final int CIVILIAN_MAX_SPRINT_TICKS = 200;

    public static final SRERole CIVILIAN = registerRole(new NormalRole(id("civilian"), 0x36E51B, true, false,
            SRERole.MoodType.REAL, CIVILIAN_MAX_SPRINT_TICKS, false));
    public static final SRERole VIGILANTE = registerRole(new NormalRole(id("vigilante"), 0x1B8AE5, true, false,
            SRERole.MoodType.REAL, CIVILIAN_MAX_SPRINT_TICKS, false).setVigilanteTeam(true));
    public static final SRERole KILLER = registerRole(new NormalRole(id("killer"), 0xC13838, false, true,
            SRERole.MoodType.FAKE, -1, true));
    public static final SRERole LOOSE_END = registerRole(new NormalRole(id("loose_end"), 0x9F0000, false, true,
            SRERole.MoodType.NONE, -1, true).setNeutrals(true));

    private TMMRoles() {}

    private static class_2960 id(String path) { return class_2960.method_60655("starrailexpress", path); }

    /** Registers a role under its identifier; a second role with the same id is rejected. */
    public static <T extends SRERole> T registerRole(T role) {
        if (ROLES.putIfAbsent(role.identifier(), role) != null)
            throw new IllegalArgumentException("Duplicate SRE role " + role.identifier());
        return role;
    }

    public static SRERole getRole(class_2960 id) { return id == null ? null : ROLES.get(id); }

    /** The four roles the host itself hands out. */
    public static boolean isBaseRole(SRERole role) {
        return role == CIVILIAN || role == VIGILANTE || role == KILLER || role == LOOSE_END;
    }
}
