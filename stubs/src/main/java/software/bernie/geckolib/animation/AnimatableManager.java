// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animation.AnimatableManager
package software.bernie.geckolib.animation;

public class AnimatableManager {
    public static class ControllerRegistrar {
    }
}
