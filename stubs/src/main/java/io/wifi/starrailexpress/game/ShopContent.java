// Stand-in for StarRailExpress's shop contents (not served by any registry): the killer shop and each role's own shop.
package io.wifi.starrailexpress.game;

import dev.doctor4t.wathe.util.ShopEntry.Type;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.index.TMMItems;
import io.wifi.starrailexpress.util.ShopEntry;
import java.util.List;
import net.minecraft.class_1657;
import net.minecraft.class_1792;

public final class ShopContent {
    private static List<ShopEntry> killerShop;

    private ShopContent() {}

    /** Killer-side base roles get the killer shop; every other role its own entries (none for a null role). */
    public static List<ShopEntry> getShopEntries(SRERole role, class_1657 player) {
        if (role == null) return List.of();
        if (role == TMMRoles.KILLER || role == TMMRoles.LOOSE_END) return killerShop();
        return role.getShopEntries(player);
    }

    private static List<ShopEntry> killerShop() {
        if (killerShop == null) killerShop = List.of(
                entry(TMMItems.KNIFE, 100, Type.WEAPON), entry(TMMItems.REVOLVER, 300, Type.WEAPON),
                entry(TMMItems.GRENADE, 350, Type.WEAPON), entry(TMMItems.POISON_VIAL, 100, Type.TOOL),
                entry(TMMItems.FIRECRACKER, 10, Type.TOOL), entry(TMMItems.LOCKPICK, 50, Type.TOOL),
                entry(TMMItems.CROWBAR, 25, Type.TOOL), entry(TMMItems.BODY_BAG, 200, Type.TOOL),
                entry(TMMItems.BLACKOUT, 200, Type.TOOL), entry(TMMItems.NOTE, 10, Type.TOOL));
        return killerShop;
    }

    private static ShopEntry entry(class_1792 item, int price, Type type) { return new ShopEntry(item.method_7854(), price, type); }
}
