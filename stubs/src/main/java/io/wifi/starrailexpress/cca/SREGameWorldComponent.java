// Stand-in for StarRailExpress's game world component (not served by any registry): round status, mode, each player's role and meetings.
package io.wifi.starrailexpress.cca;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.api.SREGameModes;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.api.TMMRoles;
import io.wifi.starrailexpress.game.GameUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class SREGameWorldComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<SREGameWorldComponent> KEY =
            ComponentRegistry.getOrCreate(class_2960.method_60655("starrailexpress", "game"), SREGameWorldComponent.class);

    public enum GameStatus { INACTIVE, STARTING, ACTIVE, STOPPING }

    private final class_1937 world;
    private final Map<UUID, SRERole> roles = new LinkedHashMap<>();
    private GameStatus status = GameStatus.INACTIVE;
    private GameMode gameMode = SREGameModes.MURDER;
    private int roundMinutes = SREGameModes.MURDER.defaultStartTime;
    private int meetingTicks;
    public final RoleWorldView roleWorldComponent = new RoleWorldView();

    public SREGameWorldComponent(class_1937 world) { this.world = world; }

    public static SREGameWorldComponent getInstance(class_1937 world) { return KEY.get(world); }

    public GameStatus getGameStatus() { return status; }
    public void setGameStatus(GameStatus status) { this.status = status; }
    public boolean isRunning() { return status == GameStatus.ACTIVE; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public int getRoundMinutes() { return roundMinutes; }
    public void setRoundMinutes(int minutes) { this.roundMinutes = minutes; }
    public int getMeetingTicks() { return meetingTicks; }
    public void setMeetingTicks(int ticks) { this.meetingTicks = Math.max(0, ticks); }

    public void addRole(class_1657 player, SRERole role) { roles.put(player.method_5667(), role); sync(); }
    public void removeRole(class_1657 player) { roles.remove(player.method_5667()); sync(); }
    public void clearRoles() { roles.clear(); }
    public SRERole getRole(class_1657 player) { return player == null ? null : roles.get(player.method_5667()); }
    public SRERole getRole(UUID uuid) { return roles.get(uuid); }
    /** The live role map, in assignment order. */
    public Map<UUID, SRERole> getRoles() { return roles; }
    public boolean isRole(class_1657 player, SRERole role) { return player != null && isRole(player.method_5667(), role); }
    public boolean isRole(UUID uuid, SRERole role) { return role != null && roles.get(uuid) == role; }
    public boolean isInnocent(class_1657 player) { SRERole role = getRole(player); return role != null && role.isInnocent(); }

    public List<UUID> getAllWithRole(SRERole role) {
        List<UUID> out = new ArrayList<>();
        roles.forEach((uuid, assigned) -> { if (assigned == role) out.add(uuid); });
        return out;
    }

    public List<UUID> getAllKillerTeamPlayers() {
        List<UUID> out = new ArrayList<>();
        roles.forEach((uuid, role) -> { if (role.isKiller()) out.add(uuid); });
        return out;
    }

    public void sync() { KEY.sync(world); }

    /** Drives the round: the mode's game loop while active, and the meeting countdown; a stopping round is finalized. */
    @Override
    public void serverTick() {
        if (world instanceof class_3218 serverWorld && status == GameStatus.STOPPING) GameUtils.finalizeGame(serverWorld);
        if (!(world instanceof class_3218 serverWorld) || status != GameStatus.ACTIVE) return;
        if (meetingTicks > 1) meetingTicks--;
        else if (meetingTicks == 1) GameUtils.endMeeting(serverWorld);
        if (gameMode != null) gameMode.tickServerGameLoop(serverWorld, this);
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registries) {
        status = GameStatus.valueOf(tag.method_10558("status").isEmpty() ? "INACTIVE" : tag.method_10558("status"));
        GameMode mode = SREGameModes.GAME_MODES.get(class_2960.method_12829(tag.method_10558("mode")));
        gameMode = mode == null ? SREGameModes.MURDER : mode;
        roundMinutes = tag.method_10550("minutes");
        meetingTicks = tag.method_10550("meeting");
        roles.clear();
        class_2499 list = tag.method_10554("roles", 10);
        for (int i = 0; i < list.size(); i++) {
            class_2487 entry = list.method_10602(i);
            SRERole role = TMMRoles.getRole(class_2960.method_12829(entry.method_10558("role")));
            if (role != null && entry.method_25928("uuid")) roles.put(entry.method_25926("uuid"), role);
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registries) {
        tag.method_10582("status", status.name());
        if (gameMode != null) tag.method_10582("mode", gameMode.identifier.toString());
        tag.method_10569("minutes", roundMinutes);
        tag.method_10569("meeting", meetingTicks);
        class_2499 list = new class_2499();
        roles.forEach((uuid, role) -> {
            class_2487 entry = new class_2487();
            entry.method_25927("uuid", uuid);
            entry.method_10582("role", role.identifier().toString());
            list.add(entry);
        });
        tag.method_10566("roles", list);
    }

    /** Role questions asked with the round in mind. */
    public final class RoleWorldView {
        /** A killer-capable role in an active round. */
        public boolean canUseKillerFeatures(class_1657 player) {
            SRERole role = getRole(player);
            return role != null && role.canUseKiller() && isRunning();
        }
    }
}
