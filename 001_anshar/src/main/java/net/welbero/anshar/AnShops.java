package net.welbero.anshar;

import dev.doctor4t.wathe.util.ShopEntry;

import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.entity.AirdropEntity;

/**
 * The wathe shop lists ShopMixin shows, built through the bridge from the same items and prices
 * as the sre shops in AnsharSreMod. The lists are built once, when the class first loads, so the
 * bridge and AnItems must be in place by then and later price tweaks are not followed.
 */
public final class AnShops {
    private static final GameBridge BRIDGE = AnsharBridge.require();

    /** The thunder king's shop: homemade bombs and real grenades. */
    public static final List<ShopEntry> FRAMING_ROLES_SHOP = List.of(
            (ShopEntry) BRIDGE.directShopEntry(AnItems.HOMEMADE_BOMB.method_7854(), price("homemade_bomb_price"), "TOOL"),
            (ShopEntry) BRIDGE.directShopEntry(BRIDGE.grenade().method_7854(), price("real_grenade_price"), "TOOL"));
    public static final List<ShopEntry> MAGICIAN_SHOP = List.of(
            (ShopEntry) BRIDGE.directShopEntry(AnItems.MAGICIAN_STICK.method_7854(), price("magician_wand_price"), "TOOL"));
    /** Buying the supplies drops an airdrop at the buyer instead of handing out the item. */
    public static final List<ShopEntry> ARMS_DEALER_SHOP = List.of(
            (ShopEntry) BRIDGE.shopEntryWithBuy(AnItems.MILITARY_SUPPLIES.method_7854(), price("arms_dealer_airdrop_price"), "TOOL",
                    buyer -> AirdropEntity.create(buyer.method_37908(), buyer)));
    /** Prices: knife 100, revolver 300, firecracker 10, lockpick 50, crowbar 25, body bag 200. */
    public static final List<ShopEntry> SERIAL_KILLER_SHOP = List.of(
            (ShopEntry) BRIDGE.shopEntry(BRIDGE.knife().method_7854(), 100, "WEAPON"),
            (ShopEntry) BRIDGE.shopEntry(BRIDGE.revolver().method_7854(), 300, "WEAPON"),
            (ShopEntry) BRIDGE.shopEntry(BRIDGE.firecracker().method_7854(), 10, "TOOL"),
            (ShopEntry) BRIDGE.shopEntry(BRIDGE.lockpick().method_7854(), 50, "TOOL"),
            (ShopEntry) BRIDGE.shopEntry(BRIDGE.crowbar().method_7854(), 25, "TOOL"),
            (ShopEntry) BRIDGE.shopEntry(BRIDGE.bodyBag().method_7854(), 200, "TOOL"));
    /** The skeleton's shop before its first stage. */
    public static final List<ShopEntry> BLANK_SHOP = List.of();

    private AnShops() {
    }

    /** The shop is drawn on the client, so prices come from the values the server synced. */
    private static int price(String id) {
        return (int) Math.round(AnsharNumericConfig.clientValueOf(id));
    }
}
