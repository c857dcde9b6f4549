// Stand-in skeleton (generated; to be filled): io.wifi.starrailexpress.client.gui.screen.ingame.LimitedInventoryScreen
package io.wifi.starrailexpress.client.gui.screen.ingame;

public class LimitedInventoryScreen {
}
