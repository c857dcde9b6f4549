// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking
package net.fabricmc.fabric.api.networking.v1;

public class ServerPlayNetworking {
    public static class Context {
    }
}
