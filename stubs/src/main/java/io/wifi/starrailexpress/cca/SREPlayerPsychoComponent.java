// Stand-in for StarRailExpress's psycho component (not served by any registry): frenzy ticks left and the frenzy armour.
package io.wifi.starrailexpress.cca;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SREPlayerPsychoComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SREPlayerPsychoComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "psycho"), SREPlayerPsychoComponent.class);

    private final class_1657 player;
    private int psychoTicks, armour;

    public SREPlayerPsychoComponent(class_1657 player) { this.player = player; }

    public int getPsychoTicks() { return psychoTicks; }
    public void setPsychoTicks(int ticks) { this.psychoTicks = Math.max(0, ticks); }
    public int getArmour() { return armour; }
    public void setArmour(int armour) { this.armour = Math.max(0, armour); }
    public void sync() { KEY.sync(player); }

    /** The frenzy wears off; its armour goes with it. */
    @Override
    public void serverTick() {
        if (psychoTicks > 0 && --psychoTicks == 0) { armour = 0; sync(); }
    }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) { psychoTicks = tag.method_10550("ticks"); armour = tag.method_10550("armour"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) { tag.method_10569("ticks", psychoTicks); tag.method_10569("armour", armour); }
}
