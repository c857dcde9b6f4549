// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.GameWorldComponent
package dev.doctor4t.wathe.cca;

public class GameWorldComponent {
    public static class GameStatus {
    }
}
