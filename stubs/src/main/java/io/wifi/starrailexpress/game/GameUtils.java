// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.game.GameUtils
package io.wifi.starrailexpress.game;

public class GameUtils {
    public static class WinStatus {
    }
}
