// Stand-in for ProjectJJK's main class (not served by any registry): holds the shared ability cooldown manager.
package net.hadences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_3222;

public final class ProjectJJK {
    public static final CooldownManager cooldownManager = new CooldownManager();

    private ProjectJJK() {}

    /** Cooldowns per player and ability id, each stored as the world tick at which it ends. */
    public static final class CooldownManager {
        private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

        public Map<UUID, Map<String, Long>> getCooldowns() { return cooldowns; }

        public void startCooldown(class_3222 player, String abilityId, int ticks) {
            cooldowns.computeIfAbsent(uuid(player), id -> new HashMap<>()).put(abilityId, now(player) + ticks);
        }

        public boolean isOnCooldown(class_3222 player, String abilityId) {
            Map<String, Long> own = cooldowns.get(uuid(player));
            Long end = own == null ? null : own.get(abilityId);
            return end != null && end > now(player);
        }

        private static UUID uuid(class_3222 player) { return player.method_5667(); }
        private static long now(class_3222 player) { return player.method_37908().method_8510(); }
    }
}
