package net.welbero.anshar.bridge;

import java.util.List;

import net.minecraft.class_2960;

/**
 * A round modifier, common-typed across backends.
 */
public interface BridgeModifier {

    class_2960 id();

    /** Display color of this modifier. */
    int color();

    /**
     * These lists hold common-typed role handles, not backend roles.
     */
    List<BridgeRole> canOnlyBeAppliedTo();

    List<BridgeRole> cannotBeAppliedTo();

    boolean killerOnly();

    boolean civilianOnly();
}
