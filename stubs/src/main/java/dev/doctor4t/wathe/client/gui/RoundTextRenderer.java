// Stand-in skeleton (generated; to be filled): dev.doctor4t.wathe.client.gui.RoundTextRenderer
package dev.doctor4t.wathe.client.gui;

public class RoundTextRenderer {
}
