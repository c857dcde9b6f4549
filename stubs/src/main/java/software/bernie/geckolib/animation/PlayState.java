// Stand-in for GeckoLib's PlayState (not served by any registry): whether a controller keeps playing.
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
