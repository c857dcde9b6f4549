package net.welbero.anshar.bridge;

import java.util.List;

import net.minecraft.class_2960;

/**
 * Registration descriptor for a modifier.
 *
 * @param color              display color of the modifier.
 * @param canOnlyBeAppliedTo roles the modifier may only be given to.
 * @param cannotBeAppliedTo  roles the modifier must never be given to.
 * @param killerOnly         only given to killer-sided roles.
 * @param civilianOnly       only given to civilians.
 */
public record BridgeModifierSpec(
        class_2960 id,
        int color,
        List<BridgeRole> canOnlyBeAppliedTo,
        List<BridgeRole> cannotBeAppliedTo,
        boolean killerOnly,
        boolean civilianOnly) {
}
