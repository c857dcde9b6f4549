// Stand-in skeleton (generated; to be filled): net.hadences.game.system.ability.ServerAbilitySlots
package net.hadences.game.system.ability;

public class ServerAbilitySlots {
}
