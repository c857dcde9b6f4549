// Stand-in for noellesroles' AbilityPlayerComponent (not served by any registry): a player's shared ability cooldown, counted down each tick.
package org.agmas.noellesroles;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class AbilityPlayerComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<AbilityPlayerComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("noellesroles", "ability"), AbilityPlayerComponent.class);

    private final class_1657 player;
    public int cooldown;

    public AbilityPlayerComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }
    public void setCooldown(int cooldown) { this.cooldown = cooldown; sync(); }

    @Override
    public void serverTick() {
        if (cooldown > 0 && --cooldown % 20 == 0) sync();
    }

    @Override public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) { cooldown = tag.method_10550("cooldown"); }
    @Override public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) { tag.method_10569("cooldown", cooldown); }
}
