// Stand-in for StarRailExpress's round result component (not served by any registry): the win status and who won, per player.
package io.wifi.starrailexpress.cca;

import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.game.GameUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;

public class SREGameRoundEndComponent implements AutoSyncedComponent {
    public static final ComponentKey<SREGameRoundEndComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "round_end"), SREGameRoundEndComponent.class);

    private final class_1937 world;
    private GameUtils.WinStatus status = GameUtils.WinStatus.NONE;
    private final Map<UUID, Boolean> results = new LinkedHashMap<>();
    /** Players who won outside the team result. */
    public final List<UUID> CustomWinnerPlayers = new ArrayList<>();

    public SREGameRoundEndComponent(class_1937 world) { this.world = world; }

    /** Records the result: killer team wins on KILLERS, innocents on PASSENGERS/TIME, the loose end on LOOSE_END. */
    public void setRoundEndData(List<class_3222> players, GameUtils.WinStatus status) {
        this.status = status;
        results.clear();
        CustomWinnerPlayers.clear();
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        for (class_3222 player : players) {
            SRERole role = game.getRole(player);
            boolean won = role != null && switch (status) {
                case KILLERS -> role.isKiller();
                case PASSENGERS, TIME -> role.isInnocent();
                case LOOSE_END -> role == TMMRoles.LOOSE_END && !GameUtils.isPlayerEliminated(player);
                default -> false;
            };
            results.put(player.method_5667(), won);
        }
        sync();
    }

    public GameUtils.WinStatus getWinStatus() { return status; }
    public boolean didWin(UUID player) { return CustomWinnerPlayers.contains(player) || results.getOrDefault(player, false); }
    public void setPlayerWin(UUID player, boolean won) { results.put(player, won); }
    public void reset() { status = GameUtils.WinStatus.NONE; results.clear(); CustomWinnerPlayers.clear(); }
    public void sync() { KEY.sync(world); }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) {
        int ordinal = tag.method_10550("winstatus");
        GameUtils.WinStatus[] values = GameUtils.WinStatus.values();
        status = ordinal >= 0 && ordinal < values.length ? values[ordinal] : GameUtils.WinStatus.NONE;
        results.clear();
        CustomWinnerPlayers.clear();
        class_2499 players = tag.method_10554("players", 10);
        for (int i = 0; i < players.size(); i++) {
            class_2487 entry = players.method_10602(i);
            if (!entry.method_25928("uuid")) continue;
            results.put(entry.method_25926("uuid"), entry.method_10577("won"));
            if (entry.method_10577("custom")) CustomWinnerPlayers.add(entry.method_25926("uuid"));
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10569("winstatus", status.ordinal());
        class_2499 players = new class_2499();
        Map<UUID, Boolean> all = new LinkedHashMap<>(results);
        for (UUID custom : CustomWinnerPlayers) all.putIfAbsent(custom, true);
        all.forEach((uuid, won) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", uuid);
            entry.method_10556("won", won);
            entry.method_10556("custom", CustomWinnerPlayers.contains(uuid));
            players.add(entry);
        });
        tag.method_10566("players", players);
    }
}
