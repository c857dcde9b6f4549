/*
 * Wraps GameMode.recordWinStats to decide who won and how that is recorded. The result component
 * is cast to SreVictoryOverride, and its probe call picks between two paths. If the probe returns
 * null, the original method runs inside a RoleCombatRules win-query scope. Otherwise each player's
 * win is taken from the override instead. On either path, when the win status counts as resolved,
 * dealer-role players captured at the start are also made winners and credited in their stats, and
 * the result is synced once at the end.
 */
package net.welbero.anshar.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.wifi.starrailexpress.api.GameMode;
import io.wifi.starrailexpress.cca.SREGameRoundEndComponent;
import io.wifi.starrailexpress.cca.SREGameWorldComponent;
import io.wifi.starrailexpress.stats.PlayerStatsManager;

import java.util.UUID;

import net.welbero.anshar.RoleCombatRules;
import net.welbero.anshar.bridge.AnsharIds;
import net.welbero.anshar.sre.SreVictoryOverride;
import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(GameMode.class)
public class SreVictoryMixin {
    @WrapMethod(method = "recordWinStats")
    private void anshar$independentResult(class_3218 world, SREGameRoundEndComponent result,
            SREGameWorldComponent game, Operation<Void> original) {
        SreVictoryOverride override = (SreVictoryOverride) result;
        // Dealers are gathered before either branch runs, from the server's player list narrowed
        // to this world, and frozen by toList.
        var dealers = world.method_8503().method_3760().method_14571().stream()
                .filter(player -> player.method_37908() == world && RoleCombatRules.dealerRole(player)).toList();
        // A null answer from the override's probe means no override is active, so the original
        // logic decides wins.
        if (override.anshar$winnerOverride(new UUID(0, 0)) == null) {
            // beginWinQuery hands back the prior state and endWinQuery restores it in finally, so
            // the scope is closed even if the original throws.
            class_1937 previous = RoleCombatRules.beginWinQuery(world);
            try {
                original.call(world, result, game);
            } finally {
                RoleCombatRules.endWinQuery(previous);
            }
        } else {
            // The winner list is rebuilt from scratch. Boolean.TRUE.equals treats a null override
            // as false, so a player with no entry is recorded as a loss.
            result.CustomWinnerPlayers.clear();
            for (class_3222 player : world.method_18456()) {
                boolean won = Boolean.TRUE.equals(override.anshar$winnerOverride(player.method_5667()));
                result.setPlayerWin(player.method_5667(), won);
                if (won)
                    result.CustomWinnerPlayers.add(player.method_5667());
            }
        }
        // Dealer credit depends only on the win status name passing resolvedVictory, not on which
        // branch ran above.
        if (RoleCombatRules.resolvedVictory(result.getWinStatus().name())) {
            for (var player : dealers) {
                result.setPlayerWin(player.method_5667(), true);
                // The contains check keeps a dealer from being listed twice when the override
                // already named them a winner.
                if (!result.CustomWinnerPlayers.contains(player.method_5667()))
                    result.CustomWinnerPlayers.add(player.method_5667());
                var stats = PlayerStatsManager.get(player);
                stats.incrementTotalWins();
                stats.incrementTotalNeutralWins();
                stats.getOrCreateRoleStats(AnsharIds.id("arms_dealer")).incrementWinsAsRole();
            }
        }
        // One sync covers both branches and the dealer additions.
        result.sync();
    }
}
