// Stand-in for Fabric API's EntityRendererRegistry (not served by any registry): keeps the renderer factory per entity type.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_5617;

public final class EntityRendererRegistry {
    private static final Map<class_1299<?>, class_5617<?>> FACTORIES = new LinkedHashMap<>();

    private EntityRendererRegistry() {
    }

    public static <E extends class_1297> void register(class_1299<? extends E> entityType, class_5617<E> factory) {
        FACTORIES.put(entityType, factory);
    }

    /** The factory registered for the type, or null. */
    public static class_5617<?> get(class_1299<?> entityType) {
        return FACTORIES.get(entityType);
    }
}
