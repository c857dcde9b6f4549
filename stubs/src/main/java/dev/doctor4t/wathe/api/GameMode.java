// Stand-in for wathe's GameMode (not served by any registry): a round type with an id that hands out roles when a round initializes.
package dev.doctor4t.wathe.api;

import java.util.List;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public abstract class GameMode {
    public final class_2960 identifier;

    protected GameMode(class_2960 identifier) { this.identifier = identifier; }

    /** Hands the round's roles to the given players. */
    public abstract void initializeGame(class_3218 world, GameWorldComponent game, List<class_3222> players);

    @Override public String toString() { return String.valueOf(identifier); }
}
