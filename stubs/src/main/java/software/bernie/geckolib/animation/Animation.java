// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animation.Animation
package software.bernie.geckolib.animation;

public class Animation {
    public static class LoopType {
    }
}
