/*
 * Registers three simple particle types under the anshar namespace when the class is initialised.
 */
package net.welbero.anshar.visual;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class AbilityFxTypes {
    public static final class_2400 RING = register("skill_ring");
    public static final class_2400 STREAK = register("skill_streak");
    public static final class_2400 SMOKE = register("skill_smoke");

    private AbilityFxTypes() {}
    private static class_2400 register(String name) {
        return class_2378.method_10230(class_7923.field_41180, class_2960.method_60655("anshar", name), FabricParticleTypes.simple());
    }
    /**
     * Calling this triggers class initialisation, which runs the three static registrations; the
     * body itself does nothing.
     */
    public static void initialize() {}
}
