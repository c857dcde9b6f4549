/*
 * Given the living players and this round's role ids, findPair returns the Gojo and Sukuna pair
 * when those two are the last role holders left.
 */
package net.welbero.anshar;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Finale check: the only two living role holders must be one Gojo and one Sukuna. */
public final class FatedShowdownRules {
    private FatedShowdownRules() { }

    public static Pair findPair(Collection<UUID> livingInWorld, Map<UUID, String> roundRoles) {
        // Duplicates and players without a round role are dropped before counting.
        List<UUID> living = livingInWorld.stream().distinct().filter(roundRoles::containsKey).toList();
        if (living.size() != 2) return null;
        UUID gojo = null, sukuna = null;
        for (UUID id : living) {
            String role = roundRoles.get(id);
            if ("anshar:gojo".equals(role)) gojo = id;
            if ("anshar:sukuna".equals(role)) sukuna = id;
        }
        // If both players have the same role, one slot stays null and the result is null.
        return gojo != null && sukuna != null ? new Pair(gojo, sukuna) : null;
    }

    public record Pair(UUID gojo, UUID sukuna) { }
}
