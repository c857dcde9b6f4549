// Stand-in for StarRailExpress's particle registry (not served by any registry): the grenade's big explosion particle.
package io.wifi.starrailexpress.index;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2378;
import net.minecraft.class_2400;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class TMMParticles {
    public static final class_2400 BIG_EXPLOSION = class_2378.method_10230(class_7923.field_41180,
            class_2960.method_60655("starrailexpress", "big_explosion"), FabricParticleTypes.simple());

    private TMMParticles() {}
}
