package net.welbero.anshar;

import net.minecraft.class_2487;
import net.minecraft.class_2499;

/**
 * Copies the round-end data, resets an out-of-range win status to the given fallback and drops
 * player entries that carry no UUID.
 */
public final class RoundEndDataSanitizer {
    private RoundEndDataSanitizer() {
    }

    public static class_2487 sanitize(class_2487 source, int winEndCount, int noneOrdinal) {
        // Works on a copy so the caller's tag stays unchanged.
        class_2487 data = source.method_10553();
        int winEnd = data.method_10550("winstatus");
        // Valid values are 0 to winEndCount - 1. With a count of 4, both -1 and 4 become
        // noneOrdinal.
        if (winEnd < 0 || winEnd >= winEndCount) {
            data.method_10569("winstatus", noneOrdinal);
        }
        // 10 is the compound tag type.
        class_2499 players = data.method_10554("players", 10);
        // Iterates backwards so a removal never shifts an unchecked entry.
        for (int i = players.size() - 1; i >= 0; --i) {
            if (!players.method_10602(i).method_25928("uuid")) {
                players.method_10536(i);
            }
        }
        data.method_10566("players", players);
        return data;
    }
}
