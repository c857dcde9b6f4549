// Stand-in for GeckoLib's AnimationController (not served by any registry): runs its handler when processed and keeps the current and triggerable animations.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

public class AnimationController<T extends GeoAnimatable> {
    protected final T animatable;
    protected final String name;
    protected final AnimationStateHandler<T> stateHandler;
    private final Map<String, RawAnimation> triggerableAnimations = new HashMap<>();
    private int transitionLength;
    private double animationSpeed = 1.0;
    private RawAnimation currentAnimation;
    private RawAnimation triggeredAnimation;
    private boolean needsReset;
    private boolean stopped = true;
    private double animationStartTick;

    public AnimationController(T animatable, String name, int transitionTickTime, AnimationStateHandler<T> handler) {
        this.animatable = animatable;
        this.name = name;
        this.transitionLength = transitionTickTime;
        this.stateHandler = handler;
    }

    public String getName() { return name; }
    public int getTransitionLength() { return transitionLength; }
    public double getAnimationSpeed() { return animationSpeed; }
    public void setAnimationSpeed(double speed) { animationSpeed = speed; }
    public RawAnimation getCurrentRawAnimation() { return stopped ? null : currentAnimation; }
    public boolean isPlayingTriggeredAnimation() { return triggeredAnimation != null; }

    public AnimationController<T> triggerableAnim(String name, RawAnimation animation) {
        triggerableAnimations.put(name, animation);
        return this;
    }

    public AnimationController<T> transitionLength(int ticks) {
        transitionLength = ticks;
        return this;
    }

    /** The next animation set starts from its first frame even when it is the current one. */
    public void forceAnimationReset() { needsReset = true; }

    public void setAnimation(RawAnimation animation) {
        if (animation == null || animation.getAnimationStages().isEmpty()) {
            stop();
            return;
        }
        if (needsReset || stopped || !animation.equals(currentAnimation)) {
            currentAnimation = animation;
            animationStartTick = -1;
            needsReset = false;
        }
        stopped = false;
    }

    public void stop() {
        stopped = true;
        currentAnimation = null;
    }

    public boolean tryTriggerAnimation(String animName) {
        RawAnimation animation = triggerableAnimations.get(animName);
        if (animation == null) {
            return false;
        }
        triggeredAnimation = animation;
        needsReset = true;
        return true;
    }

    /**
     * One processing pass: a triggered animation takes the controller over (clip lengths come from baked
     * animation files, none of which are loaded here, so it counts as finished after this pass); otherwise the
     * handler runs and STOP stops the controller.
     */
    public void process(AnimationState<T> state) {
        state.withController(this);
        if (triggeredAnimation != null) {
            setAnimation(triggeredAnimation);
            triggeredAnimation = null;
        } else if (stateHandler.handle(state) == PlayState.STOP) {
            stop();
        }
        if (!stopped && animationStartTick < 0) {
            animationStartTick = state.getAnimationTick();
        }
    }

    /** Ticks the current animation has played by that animation tick, scaled by the speed. */
    public double getAnimationTick(double now) {
        return stopped || animationStartTick < 0 ? 0 : (now - animationStartTick) * animationSpeed;
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }
}
