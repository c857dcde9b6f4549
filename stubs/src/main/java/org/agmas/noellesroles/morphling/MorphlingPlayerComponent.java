// Stand-in for noellesroles' MorphlingPlayerComponent (not served by any registry): whom a player is disguised as, and for how long.
package org.agmas.noellesroles.morphling;

import java.util.UUID;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class MorphlingPlayerComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<MorphlingPlayerComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("noellesroles", "morphling"), MorphlingPlayerComponent.class);

    private final class_1657 player;
    public UUID disguise;
    public int morphTicks;

    public MorphlingPlayerComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }

    public void startMorph(UUID disguise) {
        this.disguise = disguise;
        this.morphTicks = 35 * 20;
        sync();
    }

    public void setMorphTicks(int ticks) {
        this.morphTicks = ticks;
        if (ticks <= 0) disguise = null;
        sync();
    }

    @Override
    public void serverTick() {
        if (morphTicks > 0 && --morphTicks == 0) setMorphTicks(0);
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        morphTicks = tag.method_10550("morphTicks");
        disguise = tag.method_10545("disguise") ? tag.method_25926("disguise") : null;
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("morphTicks", morphTicks);
        if (disguise != null) tag.method_25927("disguise", disguise);
    }
}
