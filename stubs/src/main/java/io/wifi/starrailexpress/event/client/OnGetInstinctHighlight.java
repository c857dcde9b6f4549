// Stand-in for StarRailExpress's instinct highlight event (not served by any registry): listeners colour, hide or pass on a target.
package io.wifi.starrailexpress.event.client;

import io.wifi.starrailexpress.util.TrueFalseAndCustomResult;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1297;
import net.minecraft.class_746;

public final class OnGetInstinctHighlight {
    @FunctionalInterface
    public interface InnerOnGetInstinctHighlight { TrueFalseAndCustomResult<Integer> getHighlight(class_746 viewer, class_1297 target); }

    /** For living targets; the first listener answering other than pass decides. */
    public static final Event<InnerOnGetInstinctHighlight> ALIVE_EVENT = EventFactory.createArrayBacked(InnerOnGetInstinctHighlight.class,
            listeners -> (viewer, target) -> {
                for (InnerOnGetInstinctHighlight listener : listeners) {
                    TrueFalseAndCustomResult<Integer> result = listener.getHighlight(viewer, target);
                    if (result != null && !result.isPass()) return result;
                }
                return TrueFalseAndCustomResult.pass();
            });

    private OnGetInstinctHighlight() {}
}
