// Stand-in for waygetter's NoiseTracker object (not served by any registry): each player's noise level (0..1), raised by add.
package com.flooferland.waygetter.systems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public final class NoiseTracker {
    public static final NoiseTracker INSTANCE = new NoiseTracker();
    private final Map<UUID, Float> noise = new HashMap<>();

    private NoiseTracker() {}
    public float get(class_3222 player) { return noise.getOrDefault(player.method_5667(), 0.0F); }

    /** Adds noise (a negative amount lowers it), kept within 0..1. */
    public void add(class_3222 player, float amount) {
        noise.merge(player.method_5667(), Math.max(0.0F, Math.min(1.0F, amount)),
                (old, added) -> Math.max(0.0F, Math.min(1.0F, old + amount)));
    }
}
