// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper
package net.fabricmc.fabric.api.client.keybinding.v1;

public class KeyBindingHelper {
}
