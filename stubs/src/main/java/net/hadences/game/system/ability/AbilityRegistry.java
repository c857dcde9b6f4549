// Stand-in skeleton (generated; to be filled): net.hadences.game.system.ability.AbilityRegistry
package net.hadences.game.system.ability;

public class AbilityRegistry {
}
