// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.game.GameConstants
package io.wifi.starrailexpress.game;

public class GameConstants {
    public static class DeathReasons {
    }
}
