/*
 * Passes timeline resets to the Tattletail caretaker service, but only when not on the Star Rail
 * Express platform and only when the waygetter mod is loaded.
 */
package net.welbero.anshar;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;

public final class CaretakerFacade {
    private CaretakerFacade() {
    }

    public static void onTimelineReset(class_1937 world) {
        if (!AnsharPlatform.isStarRailExpress() && FabricLoader.getInstance().isModLoaded("waygetter")) {
            onTimelineResetWithWaygetter(world);
        }
    }

    private static void onTimelineResetWithWaygetter(class_1937 world) {
        TattletailCaretakerService.onTimelineReset(world);
    }
}
