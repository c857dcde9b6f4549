// Stand-in skeleton (generated; to be filled): org.agmas.harpymodloader.config.HarpyModLoaderConfig
package org.agmas.harpymodloader.config;

public class HarpyModLoaderConfig {
}
