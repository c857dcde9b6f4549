// Stand-in for wathe's GameTimeComponent (not served by any registry): the round's remaining ticks, counted down while a round runs.
package dev.doctor4t.wathe.cca;

import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class GameTimeComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<GameTimeComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "time"), GameTimeComponent.class);

    private final class_1937 world;
    private int time;

    public GameTimeComponent(class_1937 world) { this.world = world; }

    public int getTime() { return time; }
    public void setTime(int time) { this.time = time; }
    public void sync() { KEY.sync(world); }

    @Override
    public void serverTick() {
        if (time > 0 && GameWorldComponent.KEY.get(world).isRunning()) time--;
    }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) { time = tag.method_10550("time"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) { tag.method_10569("time", time); }
}
