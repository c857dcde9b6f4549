// Stand-in for Fabric API's ResourceManagerHelper (not served by any registry): reload listeners per resource type (client assets / server data), one per id.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new ConcurrentHashMap<>();
    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                throw new IllegalStateException("Tried to register resource reload listener " + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    /** Runs a resource reload as the game does: every synchronous listener of this type, in order. */
    public void reload(class_3300 manager) {
        List<IdentifiableResourceReloadListener> copy;
        synchronized (this) {
            copy = List.copyOf(listeners);
        }
        for (IdentifiableResourceReloadListener listener : copy) {
            if (listener instanceof SimpleSynchronousResourceReloadListener sync) sync.method_14491(manager);
        }
    }
}
