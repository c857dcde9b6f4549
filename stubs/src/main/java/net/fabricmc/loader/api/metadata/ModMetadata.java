// Stand-in for Fabric Loader's ModMetadata (not served by any registry): a loaded mod's id, name and version.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    String getName();

    Version getVersion();
}
