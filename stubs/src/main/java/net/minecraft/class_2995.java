// Stand-in for Minecraft's ServerScoreboard (not served by any registry): the server's scoreboard.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_2995 extends class_269 {
    private final MinecraftServer server;

    public class_2995(MinecraftServer server) { this.server = server; }
    public MinecraftServer server() { return server; }
}
