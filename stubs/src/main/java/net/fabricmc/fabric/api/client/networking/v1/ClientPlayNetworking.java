// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayNetworking {
    public static class Context {
    }
}
