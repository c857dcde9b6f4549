// Stand-in for harpymodloader's SREDisableManager (not served by any registry): whether the config disables a StarRailExpress role.
package org.agmas.harpymodloader;

import io.wifi.starrailexpress.api.SRERole;
import org.agmas.harpymodloader.config.HarpyModLoaderConfig;

public class SREDisableManager {
    public static boolean isRoleDisabled(SRERole role) {
        return HarpyModLoaderConfig.HANDLER.instance().disabled.contains(role.identifier().toString());
    }
}
