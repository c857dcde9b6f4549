// Stand-in for StarRailExpress's player statistics (not served by any registry): wins overall, as neutral and per role, per player.
package io.wifi.starrailexpress.stats;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.class_1657;
import net.minecraft.class_2960;

public final class PlayerStatsManager {
    private static final Map<UUID, PlayerStats> STATS = new HashMap<>();

    private PlayerStatsManager() {}

    public static PlayerStats get(class_1657 player) { return STATS.computeIfAbsent(player.method_5667(), uuid -> new PlayerStats()); }

    public static final class PlayerStats {
        private int totalWins, totalNeutralWins;
        private final Map<class_2960, RoleStats> roles = new LinkedHashMap<>();

        public void incrementTotalWins() { totalWins++; }
        public void incrementTotalNeutralWins() { totalNeutralWins++; }
        public int getTotalWins() { return totalWins; }
        public int getTotalNeutralWins() { return totalNeutralWins; }
        public RoleStats getOrCreateRoleStats(class_2960 role) { return roles.computeIfAbsent(role, id -> new RoleStats()); }
    }

    public static final class RoleStats {
        private int winsAsRole;

        public void incrementWinsAsRole() { winsAsRole++; }
        public int getWinsAsRole() { return winsAsRole; }
    }
}
