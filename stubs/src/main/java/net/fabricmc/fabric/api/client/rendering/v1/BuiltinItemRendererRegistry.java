// Stand-in for Fabric API's BuiltinItemRendererRegistry (not served by any registry): keeps one dynamic renderer per item.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_811;

public final class BuiltinItemRendererRegistry {
    public static final BuiltinItemRendererRegistry INSTANCE = new BuiltinItemRendererRegistry();
    private final Map<class_1792, DynamicItemRenderer> renderers = new LinkedHashMap<>();

    private BuiltinItemRendererRegistry() {
    }

    public void register(class_1792 item, DynamicItemRenderer renderer) {
        if (renderers.putIfAbsent(item, renderer) != null) {
            throw new IllegalArgumentException("Item " + item + " already has a builtin renderer!");
        }
    }

    /** The renderer registered for the item, or null. */
    public DynamicItemRenderer get(class_1792 item) {
        return renderers.get(item);
    }

    @FunctionalInterface
    public interface DynamicItemRenderer {
        void render(class_1799 stack, class_811 mode, class_4587 matrices, class_4597 vertexConsumers, int light, int overlay);
    }
}
