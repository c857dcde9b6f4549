// Stand-in for wathe's GameConstants (not served by any registry): tick helpers, item cooldowns, the shop list and death reasons.
package dev.doctor4t.wathe.game;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.doctor4t.wathe.index.WatheItems;
import dev.doctor4t.wathe.util.ShopEntry;
import net.minecraft.class_1792;
import net.minecraft.class_2960;

public class GameConstants {
    public static int getInTicks(int minutes, int seconds) { return (minutes * 60 + seconds) * 20; }

    public static final Map<class_1792, Integer> ITEM_COOLDOWNS = new LinkedHashMap<>();
    static {
        ITEM_COOLDOWNS.put(WatheItems.KNIFE, getInTicks(1, 0));
        ITEM_COOLDOWNS.put(WatheItems.REVOLVER, getInTicks(0, 10));
        ITEM_COOLDOWNS.put(WatheItems.DERRINGER, getInTicks(0, 1));
        ITEM_COOLDOWNS.put(WatheItems.GRENADE, getInTicks(5, 0));
        ITEM_COOLDOWNS.put(WatheItems.BAT, getInTicks(0, 5));
        ITEM_COOLDOWNS.put(WatheItems.LOCKPICK, getInTicks(3, 0));
        ITEM_COOLDOWNS.put(WatheItems.CROWBAR, getInTicks(0, 10));
    }

    public static final List<ShopEntry> SHOP_ENTRIES = List.of(
            new ShopEntry(WatheItems.KNIFE.method_7854(), 100, ShopEntry.Type.WEAPON),
            new ShopEntry(WatheItems.REVOLVER.method_7854(), 300, ShopEntry.Type.WEAPON),
            new ShopEntry(WatheItems.GRENADE.method_7854(), 350, ShopEntry.Type.WEAPON),
            new ShopEntry(WatheItems.POISON_VIAL.method_7854(), 100, ShopEntry.Type.POISON),
            new ShopEntry(WatheItems.FIRECRACKER.method_7854(), 10, ShopEntry.Type.TOOL),
            new ShopEntry(WatheItems.LOCKPICK.method_7854(), 50, ShopEntry.Type.TOOL),
            new ShopEntry(WatheItems.CROWBAR.method_7854(), 25, ShopEntry.Type.TOOL),
            new ShopEntry(WatheItems.BODY_BAG.method_7854(), 200, ShopEntry.Type.TOOL),
            new ShopEntry(WatheItems.BLACKOUT.method_7854(), 200, ShopEntry.Type.TOOL),
            new ShopEntry(WatheItems.NOTE.method_7854(), 10, ShopEntry.Type.TOOL));

    public static class DeathReasons {
        public static final class_2960 GENERIC = id("generic");
        public static final class_2960 KNIFE = id("knife_stab");
        public static final class_2960 GUN = id("gun_shot");
        public static final class_2960 BAT = id("bat_hit");
        public static final class_2960 GRENADE = id("grenade");
        public static final class_2960 POISON = id("poison");
        public static final class_2960 FELL_OUT_OF_TRAIN = id("fell_out_of_train");

        private static class_2960 id(String path) { return class_2960.method_60655("wathe", path); }
    }
}
