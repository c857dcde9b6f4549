package net.welbero.anshar;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.util.ShopEntry;

import java.util.List;

import net.welbero.anshar.bridge.AnsharBridge;
import net.welbero.anshar.bridge.GameBridge;
import net.welbero.anshar.config.AnsharNumericConfig;
import net.welbero.anshar.component.SkeletonComponent;
import net.welbero.anshar.entity.AirdropEntity;
import net.minecraft.class_1657;

/**
 * The wathe shop lists: the rows ShopMixin draws and the lists PlayerShopMixin resolves a purchase
 * in, built through the bridge from the same items and prices as the sre shops in AnsharSreMod.
 * The role rows are built at each call, so their prices follow the tweaks.
 */
public final class AnShops {
    private static final GameBridge BRIDGE = AnsharBridge.require();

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

    /**
     * The row of the player's own role (thunder king: homemade bombs and real grenades; magician;
     * arms dealer, whose supplies drop an airdrop at the buyer instead of handing out the item),
     * or null. Only the first matching role gets a row.
     */
    public static List<ShopEntry> roleRow(class_1657 player) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        if (game.isRole(player, WelberoRoles.ThunderKing)) return List.of(
                (ShopEntry) BRIDGE.directShopEntry(AnItems.HOMEMADE_BOMB.method_7854(), price(player, "homemade_bomb_price"), "TOOL"),
                (ShopEntry) BRIDGE.directShopEntry(BRIDGE.grenade().method_7854(), price(player, "real_grenade_price"), "TOOL"));
        if (game.isRole(player, WelberoRoles.Magician)) return List.of(
                (ShopEntry) BRIDGE.directShopEntry(AnItems.MAGICIAN_STICK.method_7854(), price(player, "magician_wand_price"), "TOOL"));
        if (game.isRole(player, WelberoRoles.ArmsDealer)) return List.of(
                (ShopEntry) BRIDGE.shopEntryWithBuy(AnItems.MILITARY_SUPPLIES.method_7854(), price(player, "arms_dealer_airdrop_price"), "TOOL",
                        buyer -> AirdropEntity.create(buyer.method_37908(), buyer)));
        return null;
    }

    /**
     * The host's own list as the player's role has it: the serial killer always gets its own
     * shop, the skeleton an empty one at stage 0 and the normal list after that.
     */
    public static List<ShopEntry> hostList(class_1657 player, List<ShopEntry> entries) {
        GameWorldComponent game = GameWorldComponent.KEY.get(player.method_37908());
        if (game.isRole(player, WelberoRoles.SerialKiller)) return SERIAL_KILLER_SHOP;
        if (game.isRole(player, WelberoRoles.Skeleton)) return SkeletonComponent.KEY.get(player).stage == 0 ? BLANK_SHOP : entries;
        return entries;
    }

    /** The client draws the values the server synced; the server charges its own. */
    private static int price(class_1657 player, String id) {
        return (int) Math.round(player.method_37908().field_9236 ? AnsharNumericConfig.clientValueOf(id) : AnsharNumericConfig.value(id));
    }
}
