/*
 * Gives a player a status effect at the given amplifier for 120 ticks, six seconds at 20 ticks per
 * second.
 */
package net.welbero.anshar;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1657;
import net.minecraft.class_6880;

/** Applies short-lived Re:Zero role effects. */
public final class ReZeroEffects {
    public static final int DURATION_TICKS = 6 * 20;

    private ReZeroEffects() {
    }

    public static void apply(class_1657 target, class_6880<class_1291> effect, int amplifier) {
        target.method_6092(new class_1293(effect, DURATION_TICKS, amplifier));
    }
}
