// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayConnectionEvents {
    public static class Disconnect {
    }
}
