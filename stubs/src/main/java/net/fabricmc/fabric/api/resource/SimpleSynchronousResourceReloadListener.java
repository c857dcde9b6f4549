// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener (not served by any registry): a listener that reloads at once from the resource manager.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_3300;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener {
    /** SynchronousResourceReloader.reload(ResourceManager). */
    void method_14491(class_3300 manager);
}
