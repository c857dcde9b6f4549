// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.game.GameConstants
package dev.doctor4t.wathe.game;

public class GameConstants {
    public static class DeathReasons {
    }
}
