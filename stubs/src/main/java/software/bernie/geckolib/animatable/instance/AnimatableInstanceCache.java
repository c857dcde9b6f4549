// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animatable.instance.AnimatableInstanceCache
package software.bernie.geckolib.animatable.instance;

public class AnimatableInstanceCache {
}
