/*
 * Keeps one player's animation state for the GeckoLib model and picks the clip to play each frame.
 * tick() watches field_6279 and opens a six-tick attack window, preview() opens a timed window for
 * a named clip, and the first 40 ticks after construction count as the jumpscare intro. Each new
 * attack or preview bumps sequence, which the controller compares with playedSequence to restart
 * the clip from its first frame. isCinematic() reports the same windows so the model can suspend
 * head tracking, and all timing uses player.field_6012, which getTick also returns as the
 * animation clock.
 */
package net.welbero.anshar.client.jack;

import net.minecraft.class_243;
import net.minecraft.class_742;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class JackOBonnieAnimatable implements GeoAnimatable {
    final class_742 player;
    final int appearedAt;
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private String previewClip;
    private int previewUntil;
    /**
     * Bumped whenever a clip must restart even if its name is unchanged, such as two attacks in a
     * row.
     */
    private int sequence;
    private int playedSequence = -1;
    private int lastSwingTicks;
    private int attackUntil;
    /**
     * Starts at Integer.MIN_VALUE so the first tick() call always runs.
     */
    private int lastTick = Integer.MIN_VALUE;

    public JackOBonnieAnimatable(class_742 player) {
        this.player = player;
        this.appearedAt = player.field_6012;
    }

    public void preview(String clip) {
        previewClip = clip;
        // Window length in ticks is 6 for attack, 40 for jumpscare and 200 for anything else;
        // preview("walk") at tick 1000 holds until tick 1200.
        previewUntil = player.field_6012 + (clip.equals("attack") ? 6
                : clip.equals("jumpscare") ? 40 : 200);
        ++sequence;
        if (clip.equals("jumpscare")) JackOBonnieEffects.scream(player);
    }

    boolean isCinematic() {
        return player.field_6012 < attackUntil
                || player.field_6012 - appearedAt < 40
                || previewClip != null && player.field_6012 < previewUntil;
    }

    void tick() {
        // tick() may be reached more than once in the same game tick, so this guard makes the
        // swing edge detection run once per tick.
        if (lastTick == player.field_6012) return;
        lastTick = player.field_6012;
        // A new swing is seen when field_6279 turns positive from zero or drops below its last
        // value, as in 0 to 1 or 5 to 1; a value that keeps climbing is the same swing.
        if (player.field_6279 > 0
                && (lastSwingTicks <= 0 || player.field_6279 < lastSwingTicks)) {
            attackUntil = player.field_6012 + 6;
            ++sequence;
        }
        lastSwingTicks = player.field_6279;
    }

    boolean moving() {
        // Only the X and Z parts of the difference count, so moving straight up or down reads as
        // standing still; a squared length above 1.0E-4 means more than 0.01 blocks per tick.
        class_243 horizontal = player.method_19538().method_1023(
                player.field_6014, player.field_6036, player.field_5969);
        return horizontal.field_1352 * horizontal.field_1352
                + horizontal.field_1350 * horizontal.field_1350 > 1.0E-4;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "locomotion", 4, state -> {
            // Resetting on a sequence change restarts one-shot clips that would otherwise stay on
            // their last frame.
            if (playedSequence != sequence) {
                state.getController().forceAnimationReset();
                playedSequence = sequence;
            }
            // Priority runs attack, then an active preview, then the 40-tick intro, then walk or
            // idle.
            String clip = player.field_6012 < attackUntil ? "attack"
                    : previewClip != null && player.field_6012 < previewUntil ? previewClip
                    : player.field_6012 - appearedAt < 40 ? "jumpscare"
                    : moving() ? "walk" : "idle";
            // One-shot clips cut in with no blend and play once; looping clips blend over 4 ticks,
            // and walk runs at 1.3 speed while method_5624() is true.
            boolean once = clip.equals("jumpscare") || clip.equals("attack");
            state.getController().transitionLength(once ? 0 : 4);
            state.getController().setAnimationSpeed(
                    clip.equals("walk") && player.method_5624() ? 1.3 : 1.0);
            var animation = RawAnimation.begin();
            return state.setAndContinue(once
                    ? animation.thenPlay("animation.jack." + clip)
                    : animation.thenLoop("animation.jack." + clip));
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    public double getTick(Object object) {
        return player.field_6012;
    }
}
