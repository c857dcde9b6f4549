// Stand-in skeleton (generated; to be filled): net.minecraft.server.MinecraftServer
package net.minecraft.server;

public class MinecraftServer {
}
