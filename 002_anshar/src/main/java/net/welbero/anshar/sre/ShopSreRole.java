/*
 * Role whose shop is computed per player through a function. A fixed list is wrapped as a function
 * that ignores the player, and each query copies the function's result.
 */
package net.welbero.anshar.sre;

import io.wifi.starrailexpress.util.ShopEntry;

import java.util.List;
import java.util.function.Function;

import net.welbero.anshar.bridge.BridgeRoleSpec;
import net.minecraft.class_1657;

public final class ShopSreRole extends AnsharSreRole {
	private final Function<class_1657, List<ShopEntry>> shopEntries;

	public ShopSreRole(BridgeRoleSpec spec, List<ShopEntry> shopEntries) {
		this(spec, player -> shopEntries);
	}

	public ShopSreRole(BridgeRoleSpec spec, Function<class_1657, List<ShopEntry>> shopEntries) {
		super(spec);
		this.shopEntries = shopEntries;
	}

	@Override
	public List<ShopEntry> getShopEntries() {
		// The player-less query passes null, so any supplied function must cope with a null
		// player.
		return getShopEntries(null);
	}

	@Override
	public List<ShopEntry> getShopEntries(class_1657 player) {
		return List.copyOf(shopEntries.apply(player));
	}
}
