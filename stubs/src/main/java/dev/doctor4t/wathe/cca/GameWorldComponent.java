// Stand-in for wathe's GameWorldComponent (not served by any registry): the round per world: status, game mode, role per player UUID.
package dev.doctor4t.wathe.cca;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.doctor4t.wathe.api.GameMode;
import dev.doctor4t.wathe.api.Role;
import dev.doctor4t.wathe.api.WatheGameModes;
import dev.doctor4t.wathe.api.WatheRoles;
import dev.doctor4t.wathe.game.GameFunctions;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import org.agmas.harpymodloader.events.ModdedRoleRemoved;
import org.ladysnake.cca.api.v3.component.ComponentKey;
import org.ladysnake.cca.api.v3.component.ComponentRegistry;
import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

public class GameWorldComponent implements AutoSyncedComponent, ServerTickingComponent {
    public static final ComponentKey<GameWorldComponent> KEY = ComponentRegistry.getOrCreate(class_2960.method_60655("wathe", "game"), GameWorldComponent.class);

    public enum GameStatus { INACTIVE, STARTING, ACTIVE, STOPPING }

    private final class_1937 world;
    private final HashMap<UUID, Role> roles = new HashMap<>();
    private GameStatus gameStatus = GameStatus.INACTIVE;
    private GameMode gameMode;

    public GameWorldComponent(class_1937 world) { this.world = world; }

    public void sync() { KEY.sync(world); }

    public GameStatus getGameStatus() { return gameStatus; }
    public void setGameStatus(GameStatus status) { this.gameStatus = status; sync(); }
    public boolean isRunning() { return gameStatus == GameStatus.ACTIVE; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode mode) { this.gameMode = mode; sync(); }

    public HashMap<UUID, Role> getRoles() { return roles; }
    public Role getRole(class_1657 player) { return getRole(player.method_5667()); }
    public Role getRole(UUID uuid) { return roles.get(uuid); }
    public boolean isRole(class_1657 player, Role role) { return isRole(player.method_5667(), role); }
    public boolean isRole(UUID uuid, Role role) { return role != null && roles.get(uuid) == role; }

    /** Gives the player the role; a different role held before is reported as removed. */
    public void addRole(class_1657 player, Role role) {
        Role old = roles.put(player.method_5667(), role);
        if (old != null && old != role) ModdedRoleRemoved.EVENT.invoker().removeModdedRole(player, old);
        sync();
    }

    public void removeRole(class_1657 player) {
        Role old = roles.remove(player.method_5667());
        if (old != null) ModdedRoleRemoved.EVENT.invoker().removeModdedRole(player, old);
        sync();
    }

    public void clearRoleMap() { roles.clear(); sync(); }

    public List<UUID> getAllWithRole(Role role) {
        List<UUID> out = new ArrayList<>();
        roles.forEach((uuid, r) -> { if (r == role) out.add(uuid); });
        return out;
    }

    public List<UUID> getAllKillerTeamPlayers() {
        List<UUID> out = new ArrayList<>();
        roles.forEach((uuid, r) -> { if (r.canUseKiller()) out.add(uuid); });
        return out;
    }

    public boolean isInnocent(class_1657 player) {
        Role role = getRole(player);
        return role != null && role.isInnocent();
    }

    public boolean canUseKillerFeatures(class_1657 player) {
        Role role = getRole(player);
        return role != null && role.canUseKiller();
    }

    /**
     * A starting round is initialized and a stopping one finalized; a running one keeps its players in the
     * play area and ends when one side (killers or passengers) is gone or the time is up.
     */
    @Override
    public void serverTick() {
        if (!(world instanceof class_3218 serverWorld)) return;
        if (gameStatus == GameStatus.STARTING) GameFunctions.initializeGame(serverWorld);
        if (gameStatus == GameStatus.STOPPING) GameFunctions.finalizeGame(serverWorld);
        if (gameStatus != GameStatus.ACTIVE) return;
        class_238 playArea = MapVariablesWorldComponent.KEY.get(world).getPlayArea();
        int killers = 0, innocents = 0;
        for (class_3222 player : serverWorld.method_18456()) {
            Role role = getRole(player);
            if (role == null || !GameFunctions.isPlayerAliveAndSurvival(player)) continue;
            if (playArea != null) GameFunctions.limitPlayerToBox(player, playArea);
            if (role.canUseKiller()) killers++;
            else if (role.isInnocent()) innocents++;
        }
        if (gameMode == WatheGameModes.LOOSE_ENDS) return;
        GameFunctions.WinStatus status = GameFunctions.WinStatus.NONE;
        if (killers == 0) status = GameFunctions.WinStatus.PASSENGERS;
        else if (innocents == 0) status = GameFunctions.WinStatus.KILLERS;
        else if (GameTimeComponent.KEY.get(world).getTime() <= 0) status = GameFunctions.WinStatus.TIME;
        if (status == GameFunctions.WinStatus.NONE) return;
        GameRoundEndComponent.KEY.get(world).setRoundEndData(new ArrayList<>(serverWorld.method_18456()), status);
        GameFunctions.stopGame(serverWorld);
    }

    @Override
    public void readFromNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        gameStatus = GameStatus.values()[tag.method_10550("status")];
        gameMode = tag.method_10545("mode") ? WatheGameModes.GAME_MODES.get(class_2960.method_12829(tag.method_10558("mode"))) : null;
        roles.clear();
        class_2487 roleTag = tag.method_10562("roles");
        for (String key : roleTag.method_10541()) {
            class_2960 id = class_2960.method_12829(roleTag.method_10558(key));
            for (Role role : WatheRoles.ROLES) if (role.identifier().equals(id)) roles.put(UUID.fromString(key), role);
        }
    }

    @Override
    public void writeToNbt(class_2487 tag, class_7225.class_7874 registryLookup) {
        tag.method_10569("status", gameStatus.ordinal());
        if (gameMode != null) tag.method_10582("mode", gameMode.identifier.toString());
        class_2487 roleTag = new class_2487();
        for (Map.Entry<UUID, Role> e : roles.entrySet()) roleTag.method_10582(e.getKey().toString(), e.getValue().identifier().toString());
        tag.method_10566("roles", roleTag);
    }
}
