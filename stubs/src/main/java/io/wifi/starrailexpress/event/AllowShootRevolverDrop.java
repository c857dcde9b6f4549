// Stand-in for StarRailExpress's revolver drop event (not served by any registry): whether a shooter who hit an innocent drops the revolver.
package io.wifi.starrailexpress.event;

import io.wifi.starrailexpress.util.TrueFalseResult;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1657;

@FunctionalInterface
public interface AllowShootRevolverDrop {
    /** The first listener answering other than PASS decides. */
    Event<AllowShootRevolverDrop> EVENT = EventFactory.createArrayBacked(AllowShootRevolverDrop.class,
            listeners -> (shooter, target) -> {
                for (AllowShootRevolverDrop listener : listeners) {
                    TrueFalseResult result = listener.allowDrop(shooter, target);
                    if (result != TrueFalseResult.PASS) return result;
                }
                return TrueFalseResult.PASS;
            });

    TrueFalseResult allowDrop(class_1657 shooter, class_1657 target);
}
