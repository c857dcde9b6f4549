// Stand-in for StarRailExpress's poison component (not served by any registry): ticks until the poison kills, and the poisoner.
package io.wifi.starrailexpress.cca;

import io.wifi.starrailexpress.game.GameConstants;
import io.wifi.starrailexpress.game.GameUtils;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SREPlayerPoisonComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SREPlayerPoisonComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "poison"), SREPlayerPoisonComponent.class);

    private final class_1657 player;
    public int poisonTicks;
    public UUID poisoner;

    public SREPlayerPoisonComponent(class_1657 player) { this.player = player; }

    public void setPoisonTicks(int ticks, UUID poisoner) { this.poisonTicks = ticks; this.poisoner = poisoner; }
    public void clear() { poisonTicks = 0; poisoner = null; }
    public void sync() { KEY.sync(player); }

    /** When the count runs out the poison kills, credited to the poisoner. */
    @Override
    public void serverTick() {
        if (poisonTicks <= 0 || --poisonTicks > 0) return;
        class_1657 killer = poisoner == null ? null : player.method_37908().method_18470(poisoner);
        clear();
        sync();
        GameUtils.killPlayer(player, true, killer, GameConstants.DeathReasons.POISON);
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) {
        poisonTicks = tag.method_10550("ticks");
        poisoner = tag.method_25928("poisoner") ? tag.method_25926("poisoner") : null;
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10569("ticks", poisonTicks);
        if (poisoner != null) tag.method_25927("poisoner", poisoner);
    }
}
