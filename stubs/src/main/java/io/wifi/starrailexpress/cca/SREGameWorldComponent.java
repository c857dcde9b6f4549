// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.cca.SREGameWorldComponent
package io.wifi.starrailexpress.cca;

public class SREGameWorldComponent {
    public static class GameStatus {
    }
}
