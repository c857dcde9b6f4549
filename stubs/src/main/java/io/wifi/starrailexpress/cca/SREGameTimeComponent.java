// Stand-in for StarRailExpress's round clock component (not served by any registry): ticks left in the round, counting down while active.
package io.wifi.starrailexpress.cca;

import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SREGameTimeComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SREGameTimeComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "time"), SREGameTimeComponent.class);

    private final class_1937 world;
    private int time;

    public SREGameTimeComponent(class_1937 world) { this.world = world; }

    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public void sync() { KEY.sync(world); }

    @Override
    public void serverTick() {
        if (time > 0 && SREGameWorldComponent.KEY.get(world).isRunning()) {
            time--;
            if (time % 20 == 0) sync();
        }
    }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) { time = tag.method_10550("time"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) { tag.method_10569("time", time); }
}
