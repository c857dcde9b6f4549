// Stand-in for StarRailExpress's game functions (not served by any registry): round start/stop, kills, alive checks, rooms and meetings.
package io.wifi.starrailexpress.game;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.api.SREGameModes;
import io.wifi.starrailexpress.api.SRERole;
import io.wifi.starrailexpress.cca.AreasWorldComponent;
import io.wifi.starrailexpress.cca.SREAbilityPlayerComponent;
import io.wifi.starrailexpress.cca.SREGameRoundEndComponent;
import io.wifi.starrailexpress.cca.SREGameTimeComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.cca.SREPlayerPoisonComponent;
import io.wifi.starrailexpress.cca.SREPlayerShopComponent;
import io.wifi.starrailexpress.event.MeetingEndEvent;
import io.wifi.starrailexpress.event.MeetingStartEvent;
import io.wifi.starrailexpress.event.OnGameEnd;
import io.wifi.starrailexpress.event.OnGameStarted;
import io.wifi.starrailexpress.event.AllowShootRevolverDrop;
import io.wifi.starrailexpress.index.tag.TMMItemTags;
import io.wifi.starrailexpress.util.TrueFalseResult;
import io.wifi.starrailexpress.index.TMMItems;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import org.agmas.harpymodloader.events.GameInitializeEvent;

public final class GameUtils {
    public enum WinStatus { NONE, KILLERS, PASSENGERS, TIME, LOOSE_END, NOT_MODIFY }

    public static final int MEETING_TICKS = 20 * 30;
    /** Starting shop balance of killer-side roles. */
    public static final int KILLER_START_BALANCE = 100;

    public static final Map<UUID, Integer> roomToPlayer = new HashMap<>();
    public static boolean isStartingGame;
    /** Players marked ready by an operator; cleared once a round starts. */
    public static final Set<UUID> FORCED_READY_PLAYERS = new HashSet<>();
    /** Roles an operator forced on players for the next round (taken before the random hand-out). */
    public static final Map<UUID, SRERole> FORCED_ROLES = new HashMap<>();

    private GameUtils() {}

    /** Starts a round of {@code mode} lasting {@code minutes}; refused while one runs or with too few players. */
    public static void startGame(class_3218 world, GameMode mode, int minutes) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        if (isStartingGame || game.getGameStatus() != SREGameWorldComponent.GameStatus.INACTIVE) return;
        if (world.method_18456().size() < mode.minPlayerCount) {
            for (class_3222 player : world.method_18456())
                player.method_7353(class_2561.method_43469("game.start_error.not_enough_players", mode.minPlayerCount), false);
            return;
        }
        isStartingGame = true;
        game.setGameMode(mode);
        game.setRoundMinutes(minutes);
        game.setGameStatus(SREGameWorldComponent.GameStatus.STARTING);
        game.sync();
        initializeGame(world);
    }

    /** Sets up the round: resets players (poison, mood, abilities), rooms and clock, fires game-initialize, hands out roles, goes active. */
    public static void initializeGame(class_3218 world) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        GameMode mode = game.getGameMode() == null ? SREGameModes.MURDER : game.getGameMode();
        List<class_3222> players = new ArrayList<>(world.method_18456());
        game.clearRoles();
        SREGameRoundEndComponent.KEY.get(world).reset();
        roomToPlayer.clear();
        int rooms = AreasWorldComponent.KEY.get(world).getRoomPositions().size();
        for (int i = 0; i < players.size(); i++) {
            class_3222 player = players.get(i);
            if (rooms > 0) roomToPlayer.put(player.method_5667(), i % rooms + 1);
            if (player.method_7325()) player.method_7336(class_1934.field_9215);
            SREPlayerPoisonComponent.KEY.get(player).clear();
            io.wifi.starrailexpress.cca.SREPlayerMoodComponent.KEY.get(player).reset();
            SREAbilityPlayerComponent.KEY.get(player).reset();
        }
        SREGameTimeComponent timer = SREGameTimeComponent.KEY.get(world);
        timer.setTime(Math.max(1, game.getRoundMinutes()) * 60 * 20);
        timer.sync();
        GameInitializeEvent.EVENT.invoker().initializeGame(world, game, players);
        mode.initializeGame(world, game, players);
        for (class_3222 player : players) {
            SRERole role = game.getRole(player);
            SREPlayerShopComponent shop = SREPlayerShopComponent.KEY.get(player);
            shop.setBalance(shop.balance + (role != null && role.canUseKiller() ? KILLER_START_BALANCE : 0));
            shop.sync();
        }
        FORCED_ROLES.clear();
        clearForcedReadyPlayers();
        isStartingGame = false;
        game.setGameStatus(SREGameWorldComponent.GameStatus.ACTIVE);
        game.sync();
        OnGameStarted.EVENT.invoker().onGameStarted(world);
    }

    /** Ends the round: it is STOPPING (roles kept for the end display) until the world's next game tick finalizes it. */
    public static void stopGame(class_3218 world) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        if (game.getGameStatus() == SREGameWorldComponent.GameStatus.INACTIVE) return;
        game.setGameStatus(SREGameWorldComponent.GameStatus.STOPPING);
        game.sync();
    }

    /** Finalizes a stopping round: game-end listeners run while roles are still known, then roles, rooms and status reset. */
    public static void finalizeGame(class_3218 world) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        OnGameEnd.EVENT.invoker().onGameEnd(world, game);
        game.clearRoles();
        roomToPlayer.clear();
        isStartingGame = false;
        game.setGameStatus(SREGameWorldComponent.GameStatus.INACTIVE);
        game.sync();
    }

    public static void clearForcedReadyPlayers() { FORCED_READY_PLAYERS.clear(); }

    /** A kill through the death checks (listeners may veto, armour may absorb). */
    public static void killPlayer(class_1657 victim, boolean spawnBody, class_1657 killer, class_2960 reason) {
        modeOf(victim).killPlayer(victim, spawnBody, killer, reason, false);
    }

    /**
     * The host's revolver shot (what its shot packet does on the server): a gun off cooldown hits the living player;
     * the shooter drops the gun when the drop listeners say so, or, left to the host, when a non-killer hit an innocent.
     */
    public static void shootGun(class_3222 shooter, class_1657 target) {
        class_1799 gun = shooter.method_6047();
        if (!gun.method_31573(TMMItemTags.GUNS) || shooter.method_7357().method_7904(gun.method_7909())) return;
        shooter.method_7357().method_7906(gun.method_7909(), GameConstants.ITEM_COOLDOWNS.getOrDefault(gun.method_7909(), 0));
        if (!isPlayerAliveAndSurvival(target)) return;
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(shooter.method_37908());
        SRERole role = game.getRole(shooter);
        TrueFalseResult drop = AllowShootRevolverDrop.EVENT.invoker().allowDrop(shooter, target);
        if (drop == TrueFalseResult.TRUE || drop == TrueFalseResult.PASS && role != null && !role.canUseKiller() && game.isInnocent(target))
            shooter.method_7329(gun.method_7971(1), false, false);
        killPlayer(target, true, shooter, GameConstants.DeathReasons.GUN_SHOT);
    }

    /** A kill past the death checks. */
    public static void forceKillPlayer(class_1657 victim, boolean spawnBody, class_1657 killer, class_2960 reason) {
        modeOf(victim).killPlayer(victim, spawnBody, killer, reason, true);
    }

    private static GameMode modeOf(class_1657 player) {
        GameMode mode = SREGameWorldComponent.KEY.get(player.method_37908()).getGameMode();
        return mode == null ? SREGameModes.MURDER : mode;
    }

    public static boolean isPlayerAliveAndSurvival(class_1657 player) {
        return player != null && player.method_5805() && !isPlayerSpectator(player);
    }

    public static boolean isPlayerEliminated(class_1657 player) {
        return player == null || !player.method_5805() || player.method_7325();
    }

    public static boolean isPlayerSpectator(class_1657 player) {
        return player.method_7325() || player.method_7337();
    }

    /** Guns leave the dead player's hands; everything else stays with the body. */
    public static boolean shouldDropOnDeath(class_1799 stack) {
        return stack != null && !stack.method_7960()
                && (stack.method_31574(TMMItems.REVOLVER) || stack.method_31574(TMMItems.DERRINGER));
    }

    /** An emergency meeting called by {@code caller}; it lasts {@link #MEETING_TICKS}. */
    public static void callMeeting(class_3218 world, class_3222 caller) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        if (!game.isRunning() || game.getMeetingTicks() > 0) return;
        game.setMeetingTicks(MEETING_TICKS);
        MeetingStartEvent.EVENT.invoker().onMeetingStart(world, caller);
    }

    public static void endMeeting(class_3218 world) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        if (game.getMeetingTicks() <= 0) return;
        game.setMeetingTicks(0);
        MeetingEndEvent.EVENT.invoker().onMeetingEnd(world);
    }
}
