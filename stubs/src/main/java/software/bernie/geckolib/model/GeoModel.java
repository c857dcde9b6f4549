// Stand-in for GeckoLib's GeoModel (not served by any registry): resource ids for an animatable, its baked model and the animation pass.
package software.bernie.geckolib.model;

import java.util.Optional;

import net.minecraft.class_1921;
import net.minecraft.class_2960;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.GeckoLibCache;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

public abstract class GeoModel<T extends GeoAnimatable> {
    private BakedGeoModel currentModel;

    public abstract class_2960 getModelResource(T animatable);

    public abstract class_2960 getTextureResource(T animatable);

    public abstract class_2960 getAnimationResource(T animatable);

    public class_2960[] getAnimationResourceFallbacks(T animatable) { return new class_2960[0]; }

    public class_1921 getRenderType(T animatable, class_2960 texture) { return class_1921.method_23578(texture); }

    /** The baked model for that id; a model never baked is an error, as in GeckoLib. */
    public BakedGeoModel getBakedModel(class_2960 location) {
        BakedGeoModel model = GeckoLibCache.getBakedModels().get(location);
        if (model == null) {
            throw new IllegalArgumentException("Unable to find model: " + location);
        }
        currentModel = model;
        return model;
    }

    /** A bone of the model last baked through this GeoModel. */
    public Optional<GeoBone> getBone(String name) {
        return currentModel == null ? Optional.empty() : currentModel.getBone(name);
    }

    /** Runs the controllers of that instance, then the model's own bone adjustments. */
    public void handleAnimations(T animatable, long instanceId, AnimationState<T> state) {
        state.animationTick = animatable.getTick(animatable);
        AnimatableManager<T> manager = animatable.getAnimatableInstanceCache().getManagerForId(instanceId);
        manager.processControllers(state);
        setCustomAnimations(animatable, instanceId, state);
    }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> state) {}
}
