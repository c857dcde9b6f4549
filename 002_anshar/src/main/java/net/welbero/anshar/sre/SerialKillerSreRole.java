/*
 * Gives the serial killer a fixed shop, built once at construction from items supplied by the
 * SREBridge, and returns that same list for every shop query.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.util.ShopEntry;

import java.util.List;

import net.welbero.anshar.bridge.BridgeRoleSpec;
import net.welbero.anshar.bridge.sre.SREBridge;

public final class SerialKillerSreRole extends AnsharSreRole {
	private final List<ShopEntry> shopEntries;

	public SerialKillerSreRole(BridgeRoleSpec spec, SREBridge bridge) {
		super(spec);
		// Prices are knife 100 and revolver 300 under WEAPON, and firecracker 10, lockpick 50,
		// crowbar 25 and body bag 200 under TOOL.
		this.shopEntries = List.of(
				(ShopEntry) bridge.shopEntry(bridge.knife().method_7854(), 100, "WEAPON"),
				(ShopEntry) bridge.shopEntry(bridge.revolver().method_7854(), 300, "WEAPON"),
				(ShopEntry) bridge.shopEntry(bridge.firecracker().method_7854(), 10, "TOOL"),
				(ShopEntry) bridge.shopEntry(bridge.lockpick().method_7854(), 50, "TOOL"),
				(ShopEntry) bridge.shopEntry(bridge.crowbar().method_7854(), 25, "TOOL"),
				(ShopEntry) bridge.shopEntry(bridge.bodyBag().method_7854(), 200, "TOOL"));
	}

	@Override
	public List<ShopEntry> getShopEntries() {
		return shopEntries;
	}
}
