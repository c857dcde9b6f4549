// Stand-in for harpymodloader's config (not served by any registry): the role ids an operator disabled, behind its config handler.
package org.agmas.harpymodloader.config;

import java.util.ArrayList;
import java.util.List;

public class HarpyModLoaderConfig {
    public static final Handler HANDLER = new Handler();

    /** Role ids ("namespace:path") never handed out. */
    public List<String> disabled = new ArrayList<>();

    /** Holds the loaded config instance. */
    public static final class Handler {
        private final HarpyModLoaderConfig instance = new HarpyModLoaderConfig();

        public HarpyModLoaderConfig instance() { return instance; }
    }
}
