// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.api.SREGameModes
package io.wifi.starrailexpress.api;

public class SREGameModes {
}
