/*
 * Wraps the world's CustomWinnerWorldComponent queue of pending independent winners. record adds
 * an entry. appendPendingWinners merges the queued players into the caller's list and empties the
 * queue. resetRound resets the component.
 */
package net.welbero.anshar;

import java.util.List;
import java.util.UUID;

import net.welbero.anshar.component.CustomWinnerWorldComponent;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * 自定义胜者入口：读写 {@link CustomWinnerWorldComponent} 中的待补发胜者队列。
 */
public final class AnsharCustomWin {
    private AnsharCustomWin() {
    }

    /** 将某玩家记录为待补发的独立胜者（经由 {@link #appendPendingWinners} 补发）。 */
    public static void record(class_1937 world, UUID playerUuid, String kindToken) {
        CustomWinnerWorldComponent c = CustomWinnerWorldComponent.KEY.get(world);
        c.record(playerUuid, kindToken);
    }

    /**
     * 将队列中的玩家补记到胜者列表并通知本人，随后清空队列。
     */
    public static void appendPendingWinners(class_1937 world, List<class_3222> out) {
        CustomWinnerWorldComponent c = CustomWinnerWorldComponent.KEY.get(world);
        for (CustomWinnerWorldComponent.PendingWinner pw : c.pending()) {
            // An entry whose UUID does not resolve to a server player in this world is skipped,
            // but the clear below still drops it.
            if (world.method_18470(pw.playerUuid()) instanceof class_3222 p) {
                // The contains check prevents a duplicate in the list, but a player already listed
                // still gets the message.
                if (!out.contains(p)) out.add(p);
                p.method_7353(class_2561.method_43471("condition.anshar.win." + pw.kind()), false);
            }
        }
        c.clear();
    }

    /** 重置本回合队列。 */
    public static void resetRound(class_1937 world) {
        CustomWinnerWorldComponent.KEY.get(world).resetRound();
    }
}
