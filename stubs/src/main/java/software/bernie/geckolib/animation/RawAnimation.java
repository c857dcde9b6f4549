// Stand-in for GeckoLib's RawAnimation (not served by any registry): a chain of animation stages kept as a list.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.List;

public final class RawAnimation {
    private final List<Stage> stages = new ArrayList<>();

    private RawAnimation() {}

    public static RawAnimation begin() { return new RawAnimation(); }

    public RawAnimation then(String animationName, Animation.LoopType loopType) {
        stages.add(new Stage(animationName, loopType));
        return this;
    }

    public RawAnimation thenPlay(String animationName) { return then(animationName, Animation.LoopType.PLAY_ONCE); }
    public RawAnimation thenLoop(String animationName) { return then(animationName, Animation.LoopType.LOOP); }
    public RawAnimation thenPlayAndHold(String animationName) { return then(animationName, Animation.LoopType.HOLD_ON_LAST_FRAME); }
    public List<Stage> getAnimationStages() { return stages; }

    @Override public boolean equals(Object other) { return other instanceof RawAnimation raw && raw.stages.equals(stages); }
    @Override public int hashCode() { return stages.hashCode(); }
    @Override public String toString() { return "RawAnimation" + stages; }

    /**
     * Stages here hold only a name and a loop type; GeckoLib's stages also carry the wait ticks
     * that its thenWait uses, and this stub has no thenWait.
     */
    public record Stage(String animationName, Animation.LoopType loopType) {}
}
