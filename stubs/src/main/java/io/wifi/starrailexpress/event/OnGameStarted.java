// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.event.OnGameStarted
package io.wifi.starrailexpress.event;

public class OnGameStarted {
}
