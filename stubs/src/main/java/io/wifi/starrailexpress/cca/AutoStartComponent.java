// Stand-in for StarRailExpress's auto-start countdown component (not served by any registry): the countdown and its starting value.
package io.wifi.starrailexpress.cca;

import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class AutoStartComponent implements AutoSyncedComponent {
    public static final ComponentKey<AutoStartComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "auto_start"), AutoStartComponent.class);

    private final class_1937 world;
    /** Countdown length in ticks the countdown restarts from. */
    public int startTime = 20 * 30;
    private int time = startTime;

    public AutoStartComponent(class_1937 world) { this.world = world; }

    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public void sync() { KEY.sync(world); }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) { startTime = tag.method_10550("startTime"); time = tag.method_10550("time"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) { tag.method_10569("startTime", startTime); tag.method_10569("time", time); }
}
