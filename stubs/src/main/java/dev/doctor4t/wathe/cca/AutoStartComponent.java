// Stand-in for wathe's AutoStartComponent (not served by any registry): the lobby's auto-start countdown and its start value.
package dev.doctor4t.wathe.cca;

import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class AutoStartComponent implements AutoSyncedComponent {
    public static final ComponentKey<AutoStartComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "auto_start"), AutoStartComponent.class);

    private final class_1937 world;
    public int startTime;
    public int time;

    public AutoStartComponent(class_1937 world) { this.world = world; }

    public void setTime(int time) { this.time = time; }
    public void sync() { KEY.sync(world); }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        startTime = tag.method_10550("startTime");
        time = tag.method_10550("time");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("startTime", startTime);
        tag.method_10569("time", time);
    }
}
