// Stand-in for wathe's PlayerPsychoComponent (not served by any registry): psycho-mode ticks and the armour hits it grants.
package dev.doctor4t.wathe.cca;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class PlayerPsychoComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<PlayerPsychoComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "psycho"), PlayerPsychoComponent.class);

    private final class_1657 player;
    private int psychoTicks;
    private int armour;

    public PlayerPsychoComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }
    public int getPsychoTicks() { return psychoTicks; }
    public void setArmour(int armour) { this.armour = armour; }

    public void stopPsycho() {
        psychoTicks = 0;
        armour = 0;
        sync();
    }

    @Override
    public void serverTick() {
        if (psychoTicks > 0 && --psychoTicks == 0) stopPsycho();
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        psychoTicks = tag.method_10550("psychoTicks");
        armour = tag.method_10550("armour");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("psychoTicks", psychoTicks);
        tag.method_10569("armour", armour);
    }
}
