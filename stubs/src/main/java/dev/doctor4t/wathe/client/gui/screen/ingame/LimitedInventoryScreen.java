// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.client.gui.screen.ingame.LimitedInventoryScreen
package dev.doctor4t.wathe.client.gui.screen.ingame;

public class LimitedInventoryScreen {
}
