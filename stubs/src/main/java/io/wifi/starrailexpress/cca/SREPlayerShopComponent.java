// Stand-in for StarRailExpress's shop component (not served by any registry): the player's balance, shop list and purchases.
package io.wifi.starrailexpress.cca;

import io.wifi.starrailexpress.game.ShopContent;
import io.wifi.starrailexpress.util.ShopEntry;
import java.util.List;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SREPlayerShopComponent implements AutoSyncedComponent {
    public static final ComponentKey<SREPlayerShopComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "shop"), SREPlayerShopComponent.class);

    private final class_1657 player;
    public int balance;

    public SREPlayerShopComponent(class_1657 player) { this.player = player; }

    public void setBalance(int balance) { this.balance = balance; }
    public void addToBalance(int amount) { this.balance += amount; }

    /** The shop of the player's current role. */
    public List<ShopEntry> getShopEntries() {
        return ShopContent.getShopEntries(SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player), player);
    }

    /** Buys entry {@code index}: needs the price in balance and a successful onBuy; the price is then paid. */
    public boolean tryBuy(int index) {
        List<ShopEntry> entries = getShopEntries();
        if (index < 0 || index >= entries.size()) return false;
        ShopEntry entry = entries.get(index);
        if (balance < entry.price() || !entry.onBuy(player)) return false;
        balance -= entry.price();
        sync();
        return true;
    }

    public void sync() { KEY.sync(player); }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) { balance = tag.method_10550("balance"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) { tag.method_10569("balance", balance); }
}
