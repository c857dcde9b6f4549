// Stand-in for GeckoLib's GeckoLibCache (not served by any registry): baked models and animations by resource id; empty until something bakes them.
package software.bernie.geckolib.cache;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;

import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.cache.object.BakedGeoModel;

public final class GeckoLibCache {
    private static final Map<class_2960, BakedGeoModel> MODELS = new HashMap<>();
    private static final Map<class_2960, Map<String, Animation>> ANIMATIONS = new HashMap<>();

    private GeckoLibCache() {}

    public static Map<class_2960, BakedGeoModel> getBakedModels() { return MODELS; }

    /** Animation file id to its clips by name. */
    public static Map<class_2960, Map<String, Animation>> getBakedAnimations() { return ANIMATIONS; }
}
