// Stand-in for GeckoLib's AnimatableManager (not served by any registry): the named controllers of one animatable instance.
package software.bernie.geckolib.animation;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Holds only the named controllers; the library's manager also keeps bone snapshots, update timing
 * and extra data, none of which this stub has.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> controllers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public AnimatableManager(GeoAnimatable animatable) {
        animatable.registerControllers(new ControllerRegistrar((Map<String, AnimationController<?>>) (Map<String, ?>) controllers));
    }

    public Map<String, AnimationController<T>> getAnimationControllers() { return Collections.unmodifiableMap(controllers); }

    /** Runs every controller's handler in registration order. */
    public void processControllers(AnimationState<T> state) {
        for (AnimationController<T> controller : controllers.values()) {
            controller.process(state);
        }
    }

    public boolean tryTriggerAnimation(String controllerName, String animName) {
        AnimationController<T> controller = controllers.get(controllerName);
        return controller != null && controller.tryTriggerAnimation(animName);
    }

    public static final class ControllerRegistrar {
        private final Map<String, AnimationController<?>> controllers;

        ControllerRegistrar(Map<String, AnimationController<?>> controllers) { this.controllers = controllers; }

        /** Adds controllers; a second controller with an already used name is refused. */
        public ControllerRegistrar add(AnimationController<?>... added) {
            for (AnimationController<?> controller : added) {
                if (controllers.putIfAbsent(controller.getName(), controller) != null) {
                    throw new IllegalArgumentException("Duplicate animation controller name: " + controller.getName());
                }
            }
            return this;
        }
    }
}
