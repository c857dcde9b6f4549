// Stand-in for ProjectJJK's AbilityRegistry (not served by any registry): abilities by identifier; a second ability under one id is refused.
package net.hadences.game.system.ability;

import java.util.HashMap;
import java.util.Map;

public final class AbilityRegistry {
    private static final Map<String, Ability> ABILITIES = new HashMap<>();

    private AbilityRegistry() {}

    public static Ability register(Ability ability) {
        if (ABILITIES.putIfAbsent(ability.getIdentifier(), ability) != null) {
            throw new IllegalArgumentException("Duplicate ability id: " + ability.getIdentifier());
        }
        return ability;
    }

    public static Ability getAbilityByIdentifier(String identifier) { return ABILITIES.get(identifier); }
}
