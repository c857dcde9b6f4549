// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.event.player.AttackEntityCallback
package net.fabricmc.fabric.api.event.player;

public class AttackEntityCallback {
}
