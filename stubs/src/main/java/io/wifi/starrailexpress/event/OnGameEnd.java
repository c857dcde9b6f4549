// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.event.OnGameEnd
package io.wifi.starrailexpress.event;

public class OnGameEnd {
}
