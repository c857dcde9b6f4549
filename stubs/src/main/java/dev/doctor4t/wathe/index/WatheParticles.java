// Stand-in for wathe's WatheParticles (not served by any registry): the host's particle types.
package dev.doctor4t.wathe.index;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.class_2400;

public class WatheParticles {
    public static final class_2400 BIG_EXPLOSION = FabricParticleTypes.simple();
}
