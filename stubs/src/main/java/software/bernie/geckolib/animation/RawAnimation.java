// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animation.RawAnimation
package software.bernie.geckolib.animation;

public class RawAnimation {
}
