// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.client.gui.screen.ingame.LimitedHandledScreen
package dev.doctor4t.wathe.client.gui.screen.ingame;

public class LimitedHandledScreen<T> {
}
