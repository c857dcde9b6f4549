// Stand-in for StarRailExpress's armour component (not served by any registry): hits of armour left; each absorbs one kill.
package io.wifi.starrailexpress.cca;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SREArmorPlayerComponent implements AutoSyncedComponent {
    public static final ComponentKey<SREArmorPlayerComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "armor"), SREArmorPlayerComponent.class);

    private final class_1657 player;
    public int armor;

    public SREArmorPlayerComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) { armor = tag.method_10550("armor"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) { tag.method_10569("armor", armor); }
}
