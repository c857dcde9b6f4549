// Stand-in for waygetter's Extensions object (not served by any registry): player checks Mama uses; a player provokes Mama at noise 0.5 or more.
package com.flooferland.waygetter.utils;

import net.minecraft.class_1657;
import net.minecraft.class_3222;

import com.flooferland.waygetter.systems.NoiseTracker;

public final class Extensions {
    public static final Extensions INSTANCE = new Extensions();
    public static final float PROVOKING_NOISE = 0.5F;

    private Extensions() {}

    public boolean isProvokingMama(class_1657 player) {
        return player instanceof class_3222 serverPlayer && NoiseTracker.INSTANCE.get(serverPlayer) >= PROVOKING_NOISE;
    }
}
