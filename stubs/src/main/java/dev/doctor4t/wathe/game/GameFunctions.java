// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.game.GameFunctions
package dev.doctor4t.wathe.game;

public class GameFunctions {
    public static class WinStatus {
    }
}
