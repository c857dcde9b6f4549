// Stand-in for Fabric API's Screens (not served by any registry): the list of widgets (buttons) added to each screen.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_339;
import net.minecraft.class_437;

/** The stand-in Screen keeps its own widgets private, so the widgets added here are kept beside it, per screen. */
public final class Screens {
    private static final Map<class_437, List<class_339>> BUTTONS = new WeakHashMap<>();

    private Screens() {
    }

    public static synchronized List<class_339> getButtons(class_437 screen) {
        return BUTTONS.computeIfAbsent(screen, s -> new ArrayList<>());
    }
}
