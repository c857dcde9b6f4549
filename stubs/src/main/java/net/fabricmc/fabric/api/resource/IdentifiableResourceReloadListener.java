// Stand-in for Fabric API's IdentifiableResourceReloadListener (not served by any registry): a reload listener known by an id.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
