// Stand-in for GeckoLib's GeoAnimatable (not served by any registry): an object with animation controllers and an instance cache.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The animation clock, in ticks, for the given related object. */
    double getTick(Object relatedObject);
}
