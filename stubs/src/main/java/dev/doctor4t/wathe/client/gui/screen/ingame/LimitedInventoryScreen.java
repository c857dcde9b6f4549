// Stand-in for wathe's LimitedInventoryScreen (not served by any registry): the in-round inventory with the shop row for killer-side players.
package dev.doctor4t.wathe.client.gui.screen.ingame;

import java.util.List;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.util.ShopEntry;
import dev.doctor4t.wathe.util.StoreBuyPayload;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1723;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_746;

public class LimitedInventoryScreen extends LimitedHandledScreen<class_1723> {
    public final class_746 player;

    public LimitedInventoryScreen(class_746 player) {
        super(player.field_7498, player.method_31548(), class_2561.method_43471("container.inventory"));
        this.player = player;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        if (!GameWorldComponent.KEY.get(player.method_37908()).canUseKillerFeatures(player)) return;
        List<ShopEntry> entries = GameConstants.SHOP_ENTRIES;
        int apart = 38;
        int x = this.field_22789 / 2 - entries.size() * apart / 2 + 9;
        int y = (this.field_22790 - 32) / 2 - 46;
        for (int i = 0; i < entries.size(); i++) this.method_37063(new StoreItemWidget(this, x + apart * i, y, entries.get(i), i));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
    }

    /** One shop item: shows the item and its price; pressing it asks the server to buy entry {@code index}. */
    public static class StoreItemWidget extends class_4185 {
        public final LimitedInventoryScreen screen;
        public final ShopEntry entry;
        public final int index;

        public StoreItemWidget(LimitedInventoryScreen screen, int x, int y, ShopEntry entry, int index) {
            super(x, y, 16, 16, class_2561.method_43469("shop.price", entry.stack().method_7964(), entry.price()),
                    button -> ClientPlayNetworking.send(new StoreBuyPayload(index)), class_4185.field_40754);
            this.screen = screen;
            this.entry = entry;
            this.index = index;
        }

        /** Draws the item with its price under it. */
        @Override
        protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
            context.method_51427(entry.stack(), method_46426(), method_46427());
            context.method_51433(screen.field_22793, entry.price() + "$", method_46426(), method_46427() + 18, 0xFFFFFF, true);
        }
    }
}
