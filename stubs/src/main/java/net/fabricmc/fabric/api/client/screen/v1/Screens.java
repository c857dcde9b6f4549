// Stand-in for Fabric API's Screens (not served by any registry): the live list of a screen's widgets (buttons), to read or add to.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private Screens() {
    }

    /** The screen's own widget list: a button added here is drawn and clicked with the screen's widgets, as in Fabric API. */
    public static List<class_339> getButtons(class_437 screen) {
        return screen.method_25396();
    }
}
