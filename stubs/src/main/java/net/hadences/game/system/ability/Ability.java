// Stand-in for ProjectJJK's Ability (not served by any registry): an ability with an id, cursed-energy cost and cooldown; casting is up to the subclass.
package net.hadences.game.system.ability;

import net.minecraft.class_3222;
import net.minecraft.class_3545;

public abstract class Ability {
    private final String identifier;
    private final float cost;
    private final float cooldown;

    protected Ability(String identifier, float cost, float cooldown) {
        this.identifier = identifier;
        this.cost = cost;
        this.cooldown = cooldown;
    }

    public String getIdentifier() { return identifier; }
    public float getCost() { return cost; }
    public float getCooldown() { return cooldown; }

    /** Casts for the player; the result says whether it went off and how many extra cooldown ticks it adds. */
    public abstract class_3545<Boolean, Long> onCast(class_3222 player, long chargeTicks);
}
