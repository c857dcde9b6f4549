// Stand-in for wathe's PlayerPoisonComponent (not served by any registry): poison countdown and poisoner; kills when it runs out.
package dev.doctor4t.wathe.cca;

import java.util.UUID;

import dev.doctor4t.wathe.game.GameConstants;
import dev.doctor4t.wathe.game.GameFunctions;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class PlayerPoisonComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<PlayerPoisonComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "poison"), PlayerPoisonComponent.class);

    private final class_1657 player;
    public int poisonTicks;
    public UUID poisoner;

    public PlayerPoisonComponent(class_1657 player) { this.player = player; }

    public void sync() { KEY.sync(player); }

    public void setPoisonTicks(int ticks, UUID poisoner) {
        this.poisonTicks = ticks;
        this.poisoner = poisoner;
        sync();
    }

    public void reset() { setPoisonTicks(0, null); }

    @Override
    public void serverTick() {
        if (poisonTicks <= 0) return;
        if (--poisonTicks == 0) {
            class_1657 killer = poisoner == null ? null : player.method_37908().method_18470(poisoner);
            GameFunctions.killPlayer(player, true, killer, GameConstants.DeathReasons.POISON);
            reset();
        }
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        poisonTicks = tag.method_10550("poisonTicks");
        poisoner = tag.method_10545("poisoner") ? tag.method_25926("poisoner") : null;
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("poisonTicks", poisonTicks);
        if (poisoner != null) tag.method_25927("poisoner", poisoner);
    }
}
