// Stand-in for harpymodloader's SREModifier (StarRailExpress build; not served by any registry): a modifier whose role lists hold StarRailExpress roles.
package org.agmas.harpymodloader.modifiers;

import java.util.ArrayList;
import java.util.Collection;

import io.wifi.starrailexpress.api.SRERole;
import net.minecraft.class_2960;

public class SREModifier extends Modifier {
    public final Collection<SRERole> cannotBeAppliedTo, canOnlyBeAppliedTo;

    public SREModifier(class_2960 identifier, int color, Collection<SRERole> cannotBeAppliedTo, Collection<SRERole> canOnlyBeAppliedTo, boolean killerOnly, boolean civilianOnly) {
        super(identifier, color, new ArrayList<>(), new ArrayList<>(), killerOnly, civilianOnly);
        this.cannotBeAppliedTo = cannotBeAppliedTo;
        this.canOnlyBeAppliedTo = canOnlyBeAppliedTo;
    }
}
