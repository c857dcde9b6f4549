// Stand-in for wathe's WatheRoles (not served by any registry): the ordered role registry and the host's own roles.
package dev.doctor4t.wathe.api;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;

public class WatheRoles {
    public static final List<Role> ROLES = new ArrayList<>();

    public static final Role CIVILIAN = registerRole(new Role(id("civilian"), 0x36E51B, true, false, Role.MoodType.REAL, 200, false));
    public static final Role VIGILANTE = registerRole(new Role(id("vigilante"), 0x1B8AE5, true, false, Role.MoodType.REAL, 200, false));
    public static final Role KILLER = registerRole(new Role(id("killer"), 0xC13838, false, true, Role.MoodType.FAKE, -1, true));
    public static final Role LOOSE_END = registerRole(new Role(id("loose_end"), 0x9F0000, false, false, Role.MoodType.REAL, -1, false));

    private static class_2960 id(String path) { return class_2960.method_60655("wathe", path); }

    /** Adds the role to ROLES; a second role with an id already registered is rejected. */
    public static Role registerRole(Role role) {
        for (Role r : ROLES)
            if (r.identifier().equals(role.identifier()))
                throw new IllegalArgumentException("Role " + role.identifier() + " is already registered");
        ROLES.add(role);
        return role;
    }
}
