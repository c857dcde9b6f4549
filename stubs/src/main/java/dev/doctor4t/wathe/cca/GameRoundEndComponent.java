// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.cca.GameRoundEndComponent
package dev.doctor4t.wathe.cca;

public class GameRoundEndComponent {
    public static class RoundEndData {
    }
}
