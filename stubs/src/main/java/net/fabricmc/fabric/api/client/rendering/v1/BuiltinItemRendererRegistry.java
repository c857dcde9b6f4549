// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry
package net.fabricmc.fabric.api.client.rendering.v1;

public class BuiltinItemRendererRegistry {
}
