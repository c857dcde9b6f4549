/*
 * Picks the host framework by whether starrailexpress is loaded. It stops startup with an
 * IllegalStateException when the installed role mods do not match that host. Under
 * StarRailExpress, a standalone harpymodloader, noellesroles or kinswathe causes a failure, and so
 * does a missing anshar_sre. Otherwise the Wathe, HarpyModLoader, NoellesRoles and KinsWathe
 * versions must form one of two exact combinations.
 */
package net.welbero.anshar;

import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Selects the host gameplay framework at Fabric entrypoint boundaries.
 *
 * <p>Under StarRailExpress the standalone HarpyModLoader, NoellesRoles and KinsWathe must be
 * absent and the anshar_sre addon must be present.</p>
 */
public final class AnsharPlatform {
    private AnsharPlatform() {
    }

    public static boolean isStarRailExpress() {
        return FabricLoader.getInstance().isModLoaded("starrailexpress");
    }

    public static boolean isVanillaWathe() {
        return !isStarRailExpress();
    }

    /**
     * Validates the dependencies required by the detected host distribution.
     */
    public static void validateHostDependencies() {
        var loader = FabricLoader.getInstance();
        if (isStarRailExpress()) {
            for (String conflict : List.of("harpymodloader", "noellesroles", "kinswathe")) {
                if (loader.isModLoaded(conflict)) {
                    throw new IllegalStateException("Anshar SRE: remove standalone " + conflict
                            + "; StarRailExpress contains its own role framework. Keep anshar and anshar_sre.");
                }
            }
            if (!loader.isModLoaded("anshar_sre")) {
                throw new IllegalStateException("Anshar requires the remapped anshar_sre addon alongside StarRailExpress 4.3.0 or newer.");
            }
            return;
        }
        validateWatheFramework(
                versionOf("wathe"),
                versionOf("harpymodloader"),
                versionOf("noellesroles"),
                versionOf("kinswathe")
        );
    }

    /**
     * An absent mod yields "missing", which matches no accepted version, so validation then throws
     * with "missing" in the message.
     */
    private static String versionOf(String id) {
        return FabricLoader.getInstance().getModContainer(id)
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString())
                .orElse("missing");
    }

    static void validateWatheFramework(String wathe, String harpy, String noelle, String kins) {
        // Only the Wathe version loses a trailing -1.21.1, so "1.4.1-1.21.1" is checked as
        // "1.4.1". The other three strings must match exactly.
        String host = wathe.endsWith("-1.21.1")
                ? wathe.substring(0, wathe.length() - "-1.21.1".length()) : wathe;
        boolean legacy = Set.of("1.3", "1.3.1", "1.3.2").contains(host)
                && harpy.equals("1.2.4-h1.3")
                && noelle.equals("1.7.1-h1.3");
        boolean current = Set.of("1.4", "1.4.1").contains(host)
                && harpy.equals("1.2.5-h1.4")
                && noelle.equals("1.7.3-h1.4");
        // KinsWathe 1.6.4 is required in both combinations. For example, Wathe 1.4 with
        // HarpyModLoader 1.2.4-h1.3 fits neither the legacy nor the current set, so this throws.
        if (kins.equals("1.6.4") && (legacy || current)) return;
        throw new IllegalStateException("Anshar Wathe requires a matched role framework: Wathe "
                + "1.3/1.3.1/1.3.2 + HarpyModLoader 1.2.4-h1.3 + NoellesRoles 1.7.1-h1.3, or Wathe "
                + "1.4/1.4.1 + HarpyModLoader 1.2.5-h1.4 + NoellesRoles 1.7.3-h1.4; KinsWathe 1.6.4. Found "
                + "Wathe "
                + wathe + ", HarpyModLoader " + harpy + ", NoellesRoles " + noelle
                + ", KinsWathe " + kins + ".");
    }
}
