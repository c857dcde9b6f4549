// Stand-in for harpymodloader's Modifier (not served by any registry): an extra trait handed to some players, with the roles it may go to.
package org.agmas.harpymodloader.modifiers;

import java.util.List;

import dev.doctor4t.wathe.api.Role;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Modifier {
    private final class_2960 identifier;
    private final int color;
    private final List<Role> cannotBeAppliedTo, canOnlyBeAppliedTo;
    public boolean killerOnly, civilianOnly;

    public Modifier(class_2960 identifier, int color, List<Role> cannotBeAppliedTo, List<Role> canOnlyBeAppliedTo, boolean killerOnly, boolean civilianOnly) {
        this.identifier = identifier;
        this.color = color;
        this.cannotBeAppliedTo = cannotBeAppliedTo;
        this.canOnlyBeAppliedTo = canOnlyBeAppliedTo;
        this.killerOnly = killerOnly;
        this.civilianOnly = civilianOnly;
    }

    public class_2960 identifier() { return identifier; }
    public int color() { return color; }
    public List<Role> cannotBeAppliedTo() { return cannotBeAppliedTo; }
    public List<Role> canOnlyBeAppliedTo() { return canOnlyBeAppliedTo; }
    public class_5250 getName() { return class_2561.method_43471("announcement.modifier." + identifier.method_12832()); }

    /** Whether a player holding {@code role} may get this modifier. */
    public boolean canApplyTo(Role role) {
        if (role == null || cannotBeAppliedTo.contains(role)) return false;
        if (!canOnlyBeAppliedTo.isEmpty() && !canOnlyBeAppliedTo.contains(role)) return false;
        return (!killerOnly || role.canUseKiller()) && (!civilianOnly || role.isInnocent());
    }
}
