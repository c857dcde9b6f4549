// Stand-in for StarRailExpress's game mode registry (not served by any registry): modes by id, the murder mode built in.
package io.wifi.starrailexpress.api;

import io.wifi.starrailexpress.game.modes.SREMurderGameMode;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.class_2960;

public final class SREGameModes {
    public static final Map<class_2960, GameMode> GAME_MODES = new LinkedHashMap<>();
    public static final GameMode MURDER = registerGameMode(
            new SREMurderGameMode(class_2960.method_60655("starrailexpress", "murder"), 10, 2));

    private SREGameModes() {}

    /** Registers a mode under its identifier; a second mode with the same id is rejected. */
    public static GameMode registerGameMode(GameMode mode) {
        if (GAME_MODES.putIfAbsent(mode.identifier, mode) != null)
            throw new IllegalArgumentException("Duplicate SRE game mode " + mode.identifier);
        return mode;
    }
}
