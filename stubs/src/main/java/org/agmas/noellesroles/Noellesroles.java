// Stand-in for noellesroles' main class (not served by any registry): its roles and modifier, registered with the host, and the killer-sided neutrals.
package org.agmas.noellesroles;

import java.util.ArrayList;
import java.util.List;

import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheRoles;
import net.minecraft.class_2960;
import org.agmas.harpymodloader.modifiers.HMLModifiers;
import org.agmas.harpymodloader.modifiers.Modifier;

public class Noellesroles {
    public static final Role CORONER = WatheRoles.registerRole(new Role(id("coroner"), 0x9F8170, true, false, Role.MoodType.REAL, 200, false));
    public static final Role RECALLER = WatheRoles.registerRole(new Role(id("recaller"), 0x6FA8DC, true, false, Role.MoodType.REAL, 200, false));
    public static final Modifier GUESSER = HMLModifiers.registerModifier(new Modifier(id("guesser"), 0xC8A2C8, new ArrayList<>(), new ArrayList<>(), false, false));
    /** Neutral roles that count as the killers' side. */
    public static final List<Role> KILLER_SIDED_NEUTRALS = new ArrayList<>();

    private static class_2960 id(String path) { return class_2960.method_60655("noellesroles", path); }
}
