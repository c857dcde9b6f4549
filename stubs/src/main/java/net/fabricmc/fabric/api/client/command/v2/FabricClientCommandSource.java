// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource
package net.fabricmc.fabric.api.client.command.v2;

public class FabricClientCommandSource {
}
