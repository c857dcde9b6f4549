// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.event.player.UseBlockCallback
package net.fabricmc.fabric.api.event.player;

public class UseBlockCallback {
}
