// Stand-in for GeckoLib's GeoItemRenderer (not served by any registry): the built-in item renderer that runs an item's GeckoLib flow; nothing is drawn.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_756;
import net.minecraft.class_811;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoItemRenderer<T extends class_1792 & GeoAnimatable> extends class_756 implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected class_1799 currentItemStack;
    protected class_811 renderPerspective;
    protected T animatable;

    public GeoItemRenderer(GeoModel<T> model) { this.model = model; }

    public GeoItemRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }
    @Override public GeoModel<T> getGeoModel() { return model; }
    @Override public T getAnimatable() { return animatable; }

    /** Items are told apart by the id given to their stack (GeoItem.getOrAssignId). */
    @Override public long getInstanceId(T animatable) { return GeoItem.getId(currentItemStack); }

    @Override
    public AnimationState<T> createAnimationState(T animatable, float partialTick) {
        AnimationState<T> state = GeoRenderer.super.createAnimationState(animatable, partialTick);
        state.setData(DataTickets.ITEMSTACK, currentItemStack);
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void method_3166(class_1799 stack, class_811 transformType, class_4587 poseStack, class_4597 bufferSource,
            int packedLight, int packedOverlay) {
        this.animatable = (T) stack.method_7909();
        this.currentItemStack = stack;
        this.renderPerspective = transformType;
        // Partial tick is always 0 here, and the pose is neither pushed nor moved; GeckoLib's
        // renderByItem passes the frame's partial tick, translates the pose and draws the GUI view
        // through a separate path.
        defaultRender(poseStack, animatable, bufferSource, null, null, 0, 0, packedLight);
    }
}
