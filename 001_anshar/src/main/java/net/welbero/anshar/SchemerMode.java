package net.welbero.anshar;

import net.welbero.anshar.config.AnsharNumericConfig;

/** Startup snapshot of whether the Schemer runs in killer mode. */
public final class SchemerMode {
    /** Read once when the class loads. */
    private static final boolean KILLER = configuredMode();

    private SchemerMode() {}

    private static boolean configuredMode() {
        // Loads the config itself, so the value does not depend on whether the config was already
        // loaded.
        AnsharNumericConfig.load();
        return AnsharNumericConfig.value("schemer_killer_mode") != 0.0D;
    }

    public static boolean killer() { return KILLER; }
}
