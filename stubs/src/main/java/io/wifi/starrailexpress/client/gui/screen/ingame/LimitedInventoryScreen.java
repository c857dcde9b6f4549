// Stand-in for StarRailExpress's in-round inventory screen (not served by any registry): shows the player's shop and balance.
package io.wifi.starrailexpress.client.gui.screen.ingame;

import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.cca.SREPlayerShopComponent;
import io.wifi.starrailexpress.game.ShopContent;
import io.wifi.starrailexpress.util.ShopEntry;
import java.util.List;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class LimitedInventoryScreen extends class_437 {
    private final class_1657 player;

    public LimitedInventoryScreen(class_1657 player) {
        super(class_2561.method_43471("container.inventory"));
        this.player = player;
    }

    @Override
    protected void method_25426() { super.method_25426(); }

    /** The shop of the viewer's role. */
    public List<ShopEntry> getShopEntries() {
        return ShopContent.getShopEntries(SREGameWorldComponent.KEY.get(player.method_37908()).getRole(player), player);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        int y = 10;
        context.method_27535(field_22793, class_2561.method_43469("shop.balance", SREPlayerShopComponent.KEY.get(player).balance), 10, y, 0xFFFFFF);
        for (ShopEntry entry : getShopEntries()) {
            y += 12;
            context.method_27535(field_22793, entry.stack().method_7964().method_27661().method_27693(" - " + entry.price()), 10, y, 0xFFFFFF);
        }
    }
}
