// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents
package net.fabricmc.fabric.api.networking.v1;

public class ServerPlayConnectionEvents {
}
