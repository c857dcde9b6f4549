// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.stats.PlayerStatsManager
package io.wifi.starrailexpress.stats;

public class PlayerStatsManager {
}
