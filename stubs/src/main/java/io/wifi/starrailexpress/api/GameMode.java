// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.api.GameMode
package io.wifi.starrailexpress.api;

public class GameMode {
}
