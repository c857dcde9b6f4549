// Stand-in for wathe's WatheItems (not served by any registry): the host's items, registered under wathe ids.
package dev.doctor4t.wathe.index;

import dev.doctor4t.wathe.item.DerringerItem;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class WatheItems {
    public static final class_1792 KNIFE = register("knife", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 REVOLVER = register("revolver", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 DERRINGER = register("derringer", new DerringerItem(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 GRENADE = register("grenade", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 FIRECRACKER = register("firecracker", new class_1792(new class_1792.class_1793()));
    public static final class_1792 BAT = register("bat", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 POISON_VIAL = register("poison_vial", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 LOCKPICK = register("lockpick", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 CROWBAR = register("crowbar", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BODY_BAG = register("body_bag", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 BLACKOUT = register("blackout", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 NOTE = register("note", new class_1792(new class_1792.class_1793()));
    public static final class_1792 KEY = register("key", new class_1792(new class_1792.class_1793().method_7889(1)));
    public static final class_1792 LETTER = register("letter", new class_1792(new class_1792.class_1793().method_7889(1)));

    private static class_1792 register(String path, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("wathe", path), item);
    }
}
