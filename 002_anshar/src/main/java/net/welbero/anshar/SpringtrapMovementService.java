/*
 * Decides each tick whether a player made a normal step on the ground by comparing their position
 * with the one stored on the previous call. It keeps one Stride per player UUID, and callers drop
 * it with remove or the clear methods.
 */
package net.welbero.anshar;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

public final class SpringtrapMovementService {
    private static final Map<UUID, Stride> STRIDES = new HashMap<>();

    private SpringtrapMovementService() {
    }

    public static void clear() {
        STRIDES.clear();
    }

    public static void clear(class_3218 world) {
        STRIDES.values().removeIf(stride -> stride.dimension.equals(world.method_27983()));
    }

    public static void remove(UUID player) {
        STRIDES.remove(player);
    }

    /**
     * The first call for a player, or the first call after a dimension change, only stores the
     * position and returns false. Later calls return true when the player passes the method_24828,
     * method_5765 and method_5799 checks and the method_37267 distance moved lies between 0.005
     * and 1.5; for example, 0.3 passes, while 2.0 fails.
     */
    public static boolean tick(class_3222 player) {
        class_3218 world = player.method_51469();
        Stride stride = STRIDES.get(player.method_5667());
        if (stride == null || !stride.dimension.equals(world.method_27983())) {
            STRIDES.put(player.method_5667(), new Stride(world.method_27983(), player.method_19538()));
            return false;
        }
        double traveled = player.method_19538().method_1020(stride.position).method_37267();
        // The stored position moves on every call, even when the step is rejected, so each check
        // measures only the gap since the last call.
        stride.position = player.method_19538();
        return player.method_24828() && !player.method_5765() && !player.method_5799()
                && traveled >= 0.005 && traveled <= 1.5;
    }

    private static final class Stride {
        private final class_5321<class_1937> dimension;
        private class_243 position;

        private Stride(class_5321<class_1937> dimension, class_243 position) {
            this.dimension = dimension;
            this.position = position;
        }
    }
}
