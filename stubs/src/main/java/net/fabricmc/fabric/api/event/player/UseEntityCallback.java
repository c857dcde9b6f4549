// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.event.player.UseEntityCallback
package net.fabricmc.fabric.api.event.player;

public class UseEntityCallback {
}
