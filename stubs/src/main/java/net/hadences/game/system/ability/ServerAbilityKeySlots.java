// Stand-in skeleton (generated; to be filled): net.hadences.game.system.ability.ServerAbilityKeySlots
package net.hadences.game.system.ability;

public class ServerAbilityKeySlots {
}
