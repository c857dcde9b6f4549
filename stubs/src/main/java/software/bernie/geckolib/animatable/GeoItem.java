// Stand-in for GeckoLib's GeoItem (not served by any registry): item animatables, per-stack instance ids and triggered animations.
package software.bernie.geckolib.animatable;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_3218;

import software.bernie.geckolib.animatable.client.GeoRenderProvider;

public interface GeoItem extends GeoAnimatable {
    /** Animatables registered for syncing; a triggered animation reaches their cache directly (no network here). */
    Set<GeoAnimatable> SYNCED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    static void registerSyncedAnimatable(GeoAnimatable animatable) { SYNCED.add(animatable); }

    /** Returns the stack's instance id, giving it the next free id on first use. */
    static long getOrAssignId(class_1799 stack, class_3218 world) {
        return Ids.IDS.computeIfAbsent(stack, s -> Ids.NEXT.incrementAndGet());
    }

    /** The stack's instance id, or Long.MAX_VALUE when none was assigned. */
    static long getId(class_1799 stack) {
        Long id = stack == null ? null : Ids.IDS.get(stack);
        return id == null ? Long.MAX_VALUE : id;
    }

    default boolean isPerspectiveAware() { return false; }

    default void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {}

    /** Plays the named triggerable animation on the controller of the instance with that id. */
    default void triggerAnim(class_1297 relatedEntity, long instanceId, String controllerName, String animName) {
        getAnimatableInstanceCache().getManagerForId(instanceId).tryTriggerAnimation(controllerName, animName);
    }

    @Override
    default double getTick(Object itemStack) { return 0; }

    final class Ids {
        private static final Map<class_1799, Long> IDS = Collections.synchronizedMap(new WeakHashMap<>());
        private static final AtomicLong NEXT = new AtomicLong();

        private Ids() {}
    }
}
