// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.event.player.UseItemCallback
package net.fabricmc.fabric.api.event.player;

public class UseItemCallback {
}
