// Stand-in for StarRailExpress's game constants (not served by any registry): item cooldowns and death reason ids.
package io.wifi.starrailexpress.game;

import io.wifi.starrailexpress.index.TMMItems;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_2960;

public final class GameConstants {
    /** Cooldown in ticks an item gets after use. */
    public static final Map<class_1792, Integer> ITEM_COOLDOWNS = new LinkedHashMap<>();
    static {
        ITEM_COOLDOWNS.put(TMMItems.KNIFE, 20 * 30);
        ITEM_COOLDOWNS.put(TMMItems.REVOLVER, 20 * 10);
        ITEM_COOLDOWNS.put(TMMItems.DERRINGER, 20 * 10);
        ITEM_COOLDOWNS.put(TMMItems.BAT, 20 * 15);
        ITEM_COOLDOWNS.put(TMMItems.GRENADE, 20 * 60);
        ITEM_COOLDOWNS.put(TMMItems.LOCKPICK, 20 * 5);
        ITEM_COOLDOWNS.put(TMMItems.CROWBAR, 20 * 5);
    }

    private GameConstants() {}

    public static final class DeathReasons {
        public static final class_2960 GENERIC = id("generic");
        public static final class_2960 KNIFE = id("knife_stab");
        public static final class_2960 GUN_SHOT = id("gun_shot");
        public static final class_2960 BAT = id("bat_hit");
        public static final class_2960 GRENADE = id("grenade");
        public static final class_2960 POISON = id("poison");
        public static final class_2960 VOODOO = id("voodoo");
        public static final class_2960 FELL_OUT_OF_TRAIN = id("fell_out_of_train");

        private DeathReasons() {}

        private static class_2960 id(String path) { return class_2960.method_60655("starrailexpress", path); }
    }
}
