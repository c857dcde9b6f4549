// Stand-in for Fabric API's EntityModelLayerRegistry (not served by any registry): keeps the model-data provider per model layer.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_5601;
import net.minecraft.class_5607;

public final class EntityModelLayerRegistry {
    private static final Map<class_5601, TexturedModelDataProvider> PROVIDERS = new LinkedHashMap<>();

    private EntityModelLayerRegistry() {
    }

    public static void registerModelLayer(class_5601 modelLayer, TexturedModelDataProvider provider) {
        // A layer registered again takes the later provider.
        PROVIDERS.put(modelLayer, provider);
    }

    /** The provider registered for the layer, or null. */
    public static TexturedModelDataProvider get(class_5601 modelLayer) {
        return PROVIDERS.get(modelLayer);
    }

    @FunctionalInterface
    public interface TexturedModelDataProvider {
        class_5607 createModelData();
    }
}
