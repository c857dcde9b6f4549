// Stand-in for StarRailExpress's item registry (not served by any registry): the host's weapons and tools, registered under starrailexpress ids.
package io.wifi.starrailexpress.index;

import io.wifi.starrailexpress.content.block_entity.SmallDoorBlockEntity;
import net.minecraft.class_1269;
import net.minecraft.class_1792;
import net.minecraft.class_1838;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class TMMItems {
    public static final class_1792 KNIFE = register("knife", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 REVOLVER = register("revolver", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 DERRINGER = register("derringer", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BAT = register("bat", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 GRENADE = register("grenade", new class_1792(new class_1792.class_1793()));
    public static final class_1792 FIRECRACKER = register("firecracker", new class_1792(new class_1792.class_1793()));
    public static final class_1792 LOCKPICK = register("lockpick", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 CROWBAR = register("crowbar", new Crowbar(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BODY_BAG = register("body_bag", new class_1792(new class_1792.class_1793()));
    public static final class_1792 BLACKOUT = register("blackout", new class_1792(new class_1792.class_1793()));
    public static final class_1792 POISON_VIAL = register("poison_vial", new class_1792(new class_1792.class_1793()));
    public static final class_1792 DEFENSE_VIAL = register("defense_vial", new class_1792(new class_1792.class_1793()));
    public static final class_1792 KEY = register("key", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 LETTER = register("letter", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 NOTE = register("note", new class_1792(new class_1792.class_1793()));

    private TMMItems() {}

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("starrailexpress", path), item);
    }

    /** Used on a small door (or the block above its lower half), blasts it open. */
    public static final class Crowbar extends class_1792 {
        public Crowbar(class_1792.class_1793 settings) { super(settings); }

        @Override
        public class_1269 method_7884(class_1838 context) {
            class_2338 pos = context.method_8037();
            class_2586 entity = context.method_8045().method_8321(pos);
            if (!(entity instanceof SmallDoorBlockEntity)) entity = context.method_8045().method_8321(pos.method_10074());
            if (entity instanceof SmallDoorBlockEntity door && !door.isBlasted()) {
                door.setBlasted(true);
                return class_1269.field_5812;
            }
            return class_1269.field_5811;
        }
    }
}
