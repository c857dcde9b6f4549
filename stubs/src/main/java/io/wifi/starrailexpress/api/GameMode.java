// Stand-in for StarRailExpress's game mode base (not served by any registry): id, start time, player minimum, kill flow and round result.
package io.wifi.starrailexpress.api;

import io.wifi.starrailexpress.cca.SREArmorPlayerComponent;
import io.wifi.starrailexpress.cca.SREGameRoundEndComponent;
import io.wifi.starrailexpress.cca.SREGameTimeComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.cca.SREPlayerPoisonComponent;
import io.wifi.starrailexpress.cca.SREPlayerPsychoComponent;
import io.wifi.starrailexpress.content.entity.PlayerBodyEntity;
import io.wifi.starrailexpress.event.AllowPlayerDeathWithKiller;
import io.wifi.starrailexpress.event.OnPlayerDeathWithBody;
import io.wifi.starrailexpress.game.GameUtils;
import io.wifi.starrailexpress.index.TMMEntities;
import io.wifi.starrailexpress.stats.PlayerStatsManager;
import java.util.ArrayList;
import org.agmas.noellesroles.bartender.BartenderPlayerComponent;
import java.util.List;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public abstract class GameMode {
    /** Ticks added to the round clock when a killer kills. */
    public static final int KILL_REWARD_TICKS = 20 * 30;

    public final class_2960 identifier;
    /** Round length in minutes. */
    public final int defaultStartTime;
    public final int minPlayerCount;

    protected GameMode(class_2960 identifier, int defaultStartTime, int minPlayerCount) {
        this.identifier = identifier; this.defaultStartTime = defaultStartTime; this.minPlayerCount = minPlayerCount;
    }

    public class_2561 getName() { return class_2561.method_43471("game_mode." + identifier.method_12836() + "." + identifier.method_12832()); }

    /** Hands out the roles of a new round. */
    public abstract void initializeGame(class_3218 world, SREGameWorldComponent game, List<class_3222> players);

    /** Runs every server tick of an active round. */
    public void tickServerGameLoop(class_3218 world, SREGameWorldComponent game) {}

    /**
     * The host's death: unless forced, the death listeners may veto it and armour absorbs it; then the body is
     * spawned, droppable items fall, the rest goes into the body, the victim becomes a spectator and the death is logged.
     */
    public void killPlayer(class_1657 victim, boolean body, class_1657 killer, class_2960 reason, boolean force) {
        class_1937 world = victim.method_37908();
        if (GameUtils.isPlayerEliminated(victim)) return;
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        if (!force) {
            if (!AllowPlayerDeathWithKiller.EVENT.invoker().allowDeath(victim, killer, reason)) return;
            if (absorbedByArmour(victim)) return;
        }
        SRERole killerRole = killer == null ? null : game.getRole(killer);
        if (killerRole != null && killerRole.isKiller()) addKillRewardTime(SREGameTimeComponent.KEY.get(world));
        PlayerBodyEntity corpse = null;
        if (body && !world.field_9236) {
            corpse = TMMEntities.PLAYER_BODY.method_5883(world);
            if (corpse != null) {
                corpse.setPlayerUuid(victim.method_5667());
                corpse.method_5808(victim.method_23317(), victim.method_23318(), victim.method_23321(), victim.method_36454(), 0.0F);
            }
        }
        class_1661 inventory = victim.method_31548();
        for (int slot = 0; slot < inventory.method_5439(); slot++) {
            class_1799 stack = inventory.method_5438(slot);
            if (stack.method_7960()) continue;
            if (GameUtils.shouldDropOnDeath(stack)) victim.method_7329(stack.method_7972(), false, false);
            else if (corpse != null) corpse.getComponent().store(stack.method_7972());
            inventory.method_5447(slot, class_1799.field_8037);
        }
        if (corpse != null) world.method_8649(corpse);
        SREPlayerPoisonComponent.KEY.get(victim).clear();
        if (victim instanceof class_3222 serverVictim) serverVictim.method_7336(class_1934.field_9219);
        net.minecraft.server.MinecraftServer.event("death", victim.method_5477().getString() + " (" + reason + ")");
        OnPlayerDeathWithBody.EVENT.invoker().onDeath(victim, killer, reason);
    }

    private static boolean absorbedByArmour(class_1657 victim) {
        SREPlayerPsychoComponent psycho = SREPlayerPsychoComponent.KEY.get(victim);
        if (psycho.getArmour() > 0) { psycho.setArmour(psycho.getArmour() - 1); psycho.sync(); return true; }
        SREArmorPlayerComponent armor = SREArmorPlayerComponent.KEY.get(victim);
        if (armor.armor > 0) { armor.armor--; armor.sync(); return true; }
        BartenderPlayerComponent vest = BartenderPlayerComponent.KEY.get(victim);
        if (vest.armor > 0) { vest.armor--; vest.sync(); return true; }
        return false;
    }

    public void addKillRewardTime(SREGameTimeComponent timer) {
        timer.setTime(timer.getTime() + KILL_REWARD_TICKS);
        timer.sync();
    }

    /** Adds a win to the stats of every player the round-end data marks as a winner. */
    public void recordWinStats(class_3218 world, SREGameRoundEndComponent result, SREGameWorldComponent game) {
        for (class_3222 player : world.method_18456()) {
            if (!result.didWin(player.method_5667())) continue;
            PlayerStatsManager.PlayerStats stats = PlayerStatsManager.get(player);
            stats.incrementTotalWins();
            SRERole role = game.getRole(player);
            if (role != null) {
                if (role.isNeutrals()) stats.incrementTotalNeutralWins();
                stats.getOrCreateRoleStats(role.identifier()).incrementWinsAsRole();
            }
        }
    }

    /** Ends the round: writes the result, records stats and stops the game. */
    public void finishGame(class_3218 world, GameUtils.WinStatus status) {
        SREGameWorldComponent game = SREGameWorldComponent.KEY.get(world);
        SREGameRoundEndComponent result = SREGameRoundEndComponent.KEY.get(world);
        result.setRoundEndData(new ArrayList<>(world.method_18456()), status);
        recordWinStats(world, result, game);
        GameUtils.stopGame(world);
    }
}
