// Stand-in for wathe's WatheGameModes (not served by any registry): the host's game modes by id.
package dev.doctor4t.wathe.api;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.doctor4t.wathe.cca.GameWorldComponent;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class WatheGameModes {
    public static final Map<class_2960, GameMode> GAME_MODES = new LinkedHashMap<>();

    /** Every player is a loose end, each against all. */
    public static final GameMode LOOSE_ENDS = registerGameMode(new GameMode(class_2960.method_60655("wathe", "loose_ends")) {
        @Override
        public void initializeGame(class_3218 world, GameWorldComponent game, List<class_3222> players) {
            for (class_3222 player : players) game.addRole(player, WatheRoles.LOOSE_END);
        }
    });

    public static <T extends GameMode> T registerGameMode(T mode) {
        if (GAME_MODES.putIfAbsent(mode.identifier, mode) != null)
            throw new IllegalArgumentException("Game mode " + mode.identifier + " is already registered");
        return mode;
    }
}
