// Stand-in skeleton (generated; to be filled): net.hadences.game.system.ability.Ability
package net.hadences.game.system.ability;

public class Ability {
}
