/*
 * Base for Gambler items that GeckoLib animates. Each item stores an artwork id. Its one
 * controller asks the static presentation resolver for a pose whenever it is evaluated, and it
 * builds the animation name from the artwork and that pose. Replacing presentation changes what
 * every such item plays. By default every item loops "idle".
 */
package net.welbero.anshar.item;

import java.util.function.Consumer;

import net.welbero.anshar.client.renderer.GamblerItemRenderer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_756;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.client.GeoRenderProvider;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

/** GeckoLib item whose animation is chosen by the shared presentation resolver. */
public abstract class GamblerGeoItem extends class_1792 implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private final String artwork;
    /**
     * This is public and can be reassigned, and each item reads it on every evaluation.
     */
    public static Resolver presentation = (stack, path) -> new Pose("idle", 0, true);

    /** Picks the pose to play for a stack and artwork id. */
    public interface Resolver {
        Pose resolve(class_1799 stack, String artworkId);
    }
    /** A changed sequence restarts the animation even when the name stays the same. */
    public record Pose(String animation, long sequence, boolean loop) {}

    protected GamblerGeoItem(String artwork, class_1792.class_1793 settings) { super(settings); this.artwork = artwork; }
    public final String artwork() { return artwork; }
    @Override public boolean isPerspectiveAware() { return true; }
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A one-element array lets the lambda keep the last seen sequence between calls. It starts
        // at Long.MIN_VALUE, so the default sequence 0 differs on the first evaluation and causes
        // a reset.
        long[] sequence = {Long.MIN_VALUE};
        // The third argument sets a transition of 2 ticks when switching between animations.
        controllers.add(new AnimationController<>(this, "profession", 2, state -> {
            class_1799 stack = state.getData(DataTickets.ITEMSTACK);
            // A missing stack is replaced by the empty stack, so the resolver never receives null.
            Pose pose = presentation.resolve(stack == null ? class_1799.field_8037 : stack, artwork);
            if (pose.sequence() != sequence[0]) {
                sequence[0] = pose.sequence();
                // Resetting when the sequence changes replays an animation even when its name is
                // unchanged, for example a second "use" in a row.
                state.getController().forceAnimationReset();
            }
            RawAnimation animation = RawAnimation.begin();
            // For example, artwork "phone" with animation "use" gives
            // "animation.gambler_phone.use".
            String id = "animation.gambler_" + artwork + "." + pose.animation();
            // Non-looping poses play once and hold their last frame until the pose changes.
            return state.setAndContinue(pose.loop() ? animation.thenLoop(id) : animation.thenPlayAndHold(id));
        }));
    }

    @Override @Environment(EnvType.CLIENT) public void createGeoRenderer(Consumer<GeoRenderProvider> consumer) {
        consumer.accept(new GeoRenderProvider() {
            private GamblerItemRenderer renderer;
            @Override public class_756 getGeoItemRenderer() {
                // Each provider creates its renderer on the first request and then reuses it.
                return renderer == null ? renderer = new GamblerItemRenderer() : renderer;
            }
        });
    }
}
