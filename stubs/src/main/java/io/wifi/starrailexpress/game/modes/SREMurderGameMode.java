// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.game.modes.SREMurderGameMode
package io.wifi.starrailexpress.game.modes;

public class SREMurderGameMode {
}
