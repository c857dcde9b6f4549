// Stand-in for wathe's WatheSounds (not served by any registry): the host's sound events, registered under wathe ids.
package dev.doctor4t.wathe.index;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public class WatheSounds {
    public static final class_3414 ITEM_CROWBAR_PRY = register("item.crowbar.pry");
    public static final class_3414 ITEM_GRENADE_THROW = register("item.grenade.throw");
    public static final class_3414 ITEM_GRENADE_EXPLODE = register("item.grenade.explode");
    public static final class_3414 UI_SHOP_BUY = register("ui.shop.buy");
    public static final class_3414 UI_PIANO_WIN = register("ui.piano.win");
    public static final class_3414 UI_PIANO_LOSE = register("ui.piano.lose");

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("wathe", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }
}
