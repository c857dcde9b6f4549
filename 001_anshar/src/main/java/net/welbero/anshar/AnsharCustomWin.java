/*
 * Keeps custom wins in the world's CustomWinnerWorldComponent. record() queues a player UUID with
 * a win kind. appendPendingWinners() later moves that queue into a winner list and empties it, and
 * resetRound() resets the component for a new round.
 */
package net.welbero.anshar;

import java.util.List;
import java.util.UUID;

import net.welbero.anshar.component.CustomWinnerWorldComponent;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Records custom win conditions and adds the pending winners to the winner list,
 * notifying each of them.
 */
public final class AnsharCustomWin {
    private AnsharCustomWin() {
    }

    public static void record(class_1937 world, UUID playerUuid, String kind) {
        CustomWinnerWorldComponent.KEY.get(world).record(playerUuid, kind);
    }

    public static void appendPendingWinners(class_1937 world, List<class_3222> winners) {
        CustomWinnerWorldComponent component = CustomWinnerWorldComponent.KEY.get(world);
        // An entry whose UUID does not resolve to a class_3222 in this world is skipped, but
        // clear() below still drops it. A player already in winners is not added twice but still
        // gets the condition.anshar.win.<kind> message.
        for (CustomWinnerWorldComponent.PendingWinner entry : component.pending()) {
            if (!(world.method_18470(entry.playerUuid()) instanceof class_3222 player)) continue;
            if (!winners.contains(player)) {
                winners.add(player);
            }
            player.method_7353(class_2561.method_43471("condition.anshar.win." + entry.kind()), false);
        }
        component.clear();
    }

    public static void resetRound(class_1937 world) {
        CustomWinnerWorldComponent.KEY.get(world).resetRound();
    }
}
