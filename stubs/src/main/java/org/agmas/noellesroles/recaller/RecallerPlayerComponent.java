// Stand-in for noellesroles' RecallerPlayerComponent (not served by any registry): the recall point a player placed, and the jump back to it.
package org.agmas.noellesroles.recaller;

import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class RecallerPlayerComponent implements AutoSyncedComponent {
    public static final ComponentKey<RecallerPlayerComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("noellesroles", "recaller"), RecallerPlayerComponent.class);

    private final class_1657 player;
    public boolean placed;
    public double x, y, z;

    public RecallerPlayerComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }

    /** Moves the player back to the recall point, which is then used up. */
    public void teleport() {
        if (!placed) return;
        player.method_5814(x, y, z);
        placed = false;
        sync();
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        placed = tag.method_10577("placed");
        x = tag.method_10574("x");
        y = tag.method_10574("y");
        z = tag.method_10574("z");
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10556("placed", placed);
        tag.method_10549("x", x);
        tag.method_10549("y", y);
        tag.method_10549("z", z);
    }
}
