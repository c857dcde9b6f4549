// Stand-in for wathe's PlayerShopComponent (not served by any registry): a player's coin balance and the shop purchase.
package dev.doctor4t.wathe.cca;

import java.util.List;

import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.index.WatheSounds;
import dev.doctor4t.wathe.util.ShopEntry;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class PlayerShopComponent implements AutoSyncedComponent {
    public static final ComponentKey<PlayerShopComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "shop"), PlayerShopComponent.class);

    private final class_1657 player;
    public int balance;

    public PlayerShopComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }
    public void setBalance(int balance) { this.balance = balance; sync(); }
    public void addToBalance(int amount) { setBalance(balance + amount); }

    /** Buys shop entry {@code index}: needs the price in balance and an entry that accepts the purchase. */
    public boolean tryBuy(int index) {
        List<ShopEntry> entries = GameConstants.SHOP_ENTRIES;
        if (index < 0 || index >= entries.size()) return false;
        ShopEntry entry = entries.get(index);
        if (balance < entry.price() || !entry.onBuy(player)) return false;
        balance -= entry.price();
        player.method_56078(WatheSounds.UI_SHOP_BUY);
        sync();
        return true;
    }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) { balance = tag.method_10550("balance"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) { tag.method_10569("balance", balance); }
}
