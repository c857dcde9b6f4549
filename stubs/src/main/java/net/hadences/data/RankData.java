// Stand-in for ProjectJJK's RankData (not served by any registry): a player's grade, kept in its persistent data.
package net.hadences.data;

import net.minecraft.class_3222;

import net.hadences.client.ClientData;
import net.hadences.util.IEntityDataSaver;

public final class RankData {
    private RankData() {}

    /** The stored grade; GRADE_4 when none or an unknown one is stored. */
    public static Rank getRank(IEntityDataSaver saver) {
        String name = saver.getPersistentData().method_10558("rank");
        for (Rank rank : Rank.values()) {
            if (rank.name().equals(name)) {
                return rank;
            }
        }
        return Rank.GRADE_4;
    }

    public static void setRank(class_3222 player, Rank rank) {
        ((IEntityDataSaver) player).getPersistentData().method_10582("rank", rank.name());
        syncRank(player, rank);
    }

    public static void syncRank(class_3222 player, Rank rank) { ClientData.of(player).method_10582("rank", rank.name()); }
}
