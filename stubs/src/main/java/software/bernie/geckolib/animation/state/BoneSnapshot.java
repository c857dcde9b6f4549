// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animation.state.BoneSnapshot
package software.bernie.geckolib.animation.state;

public class BoneSnapshot {
}
