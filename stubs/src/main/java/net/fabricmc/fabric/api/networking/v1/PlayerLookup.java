// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.networking.v1.PlayerLookup
package net.fabricmc.fabric.api.networking.v1;

public class PlayerLookup {
}
