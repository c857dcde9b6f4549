// Stand-in for GeckoLib's GeoRenderer (not served by any registry): the render flow (pre-render, animation pass, bone walk, layers); nothing is drawn.
package software.bernie.geckolib.renderer;

import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;
import software.bernie.geckolib.util.Color;

public interface GeoRenderer<T extends GeoAnimatable> {
    /** Minecraft's "no overlay" packed value (u 0, v 10). */
    int NO_OVERLAY = 10 << 16;

    GeoModel<T> getGeoModel();

    T getAnimatable();

    List<GeoRenderLayer<T>> getRenderLayers();

    default long getInstanceId(T animatable) { return animatable.hashCode(); }

    default class_2960 getTextureLocation(T animatable) { return getGeoModel().getTextureResource(animatable); }

    default class_1921 getRenderType(T animatable, class_2960 texture, class_4597 bufferSource, float partialTick) {
        return getGeoModel().getRenderType(animatable, texture);
    }

    default Color getRenderColor(T animatable, float partialTick, int packedLight) { return Color.WHITE; }

    /** The state handed to the controllers; renderers add their extra data here. */
    default AnimationState<T> createAnimationState(T animatable, float partialTick) {
        return new AnimationState<>(animatable, 0, 0, partialTick, false);
    }

    /**
     * Nothing here pushes or pops the pose, fetches a buffer from bufferSource or runs a
     * postRender step; GeckoLib's defaultRender does all three around the same preRender,
     * actuallyRender and layer calls.
     */
    default void defaultRender(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType,
            class_4588 buffer, float yaw, float partialTick, int packedLight) {
        int colour = getRenderColor(animatable, partialTick, packedLight).argbInt();
        BakedGeoModel model = getGeoModel().getBakedModel(getGeoModel().getModelResource(animatable));
        if (renderType == null) {
            renderType = getRenderType(animatable, getTextureLocation(animatable), bufferSource, partialTick);
        }
        preRender(poseStack, animatable, model, bufferSource, buffer, false, partialTick, packedLight, NO_OVERLAY, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, false, partialTick, packedLight,
                NO_OVERLAY, colour);
        for (GeoRenderLayer<T> layer : getRenderLayers()) {
            layer.render(poseStack, animatable, model, renderType, bufferSource, buffer, partialTick, packedLight, NO_OVERLAY);
        }
    }

    default void preRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_4597 bufferSource,
            class_4588 buffer, boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {}

    /** The animation pass runs on the first pass only; then every top-level bone is walked. */
    default void actuallyRender(class_4587 poseStack, T animatable, BakedGeoModel model, class_1921 renderType,
            class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight,
            int packedOverlay, int colour) {
        if (!isReRender) {
            getGeoModel().handleAnimations(animatable, getInstanceId(animatable), createAnimationState(animatable, partialTick));
        }
        for (GeoBone bone : model.topLevelBones()) {
            renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
    }

    /** Draws the model again (e.g. with another render type) without re-running the animation pass. */
    default void reRender(BakedGeoModel model, class_4587 poseStack, class_4597 bufferSource, T animatable,
            class_1921 renderType, class_4588 buffer, float partialTick, int packedLight, int packedOverlay, int colour) {
        preRender(poseStack, animatable, model, bufferSource, buffer, true, partialTick, packedLight, packedOverlay, colour);
        actuallyRender(poseStack, animatable, model, renderType, bufferSource, buffer, true, partialTick, packedLight,
                packedOverlay, colour);
    }

    /** Visits a bone (hidden bones and their children are skipped), gives layers their per-bone turn, then the children. */
    default void renderRecursively(class_4587 poseStack, T animatable, GeoBone bone, class_1921 renderType,
            class_4597 bufferSource, class_4588 buffer, boolean isReRender, float partialTick, int packedLight,
            int packedOverlay, int colour) {
        // A hidden bone ends the walk here, so its per-bone layer calls and all of its children
        // are skipped; GeckoLib skips only the hidden bone's cubes, skips children only when the
        // bone hides them, and moves the pose for each bone, which this stub never does.
        if (bone.isHidden()) {
            return;
        }
        if (!isReRender) {
            for (GeoRenderLayer<T> layer : getRenderLayers()) {
                layer.renderForBone(poseStack, animatable, bone, renderType, bufferSource, buffer, partialTick, packedLight,
                        packedOverlay);
            }
        }
        for (GeoBone child : List.copyOf(bone.getChildBones())) {
            renderRecursively(poseStack, animatable, child, renderType, bufferSource, buffer, isReRender, partialTick,
                    packedLight, packedOverlay, colour);
        }
    }
}
