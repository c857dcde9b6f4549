// Stand-in skeleton (generated; to be filled): net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry
package net.fabricmc.fabric.api.client.rendering.v1;

public class EntityModelLayerRegistry {
}
