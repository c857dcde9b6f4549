// Stand-in for GeckoLib's GeoObjectRenderer (not served by any registry): renders a plain animatable object through the GeoRenderer flow.
package software.bernie.geckolib.renderer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.layer.GeoRenderLayer;

public class GeoObjectRenderer<T extends GeoAnimatable> implements GeoRenderer<T> {
    protected final GeoModel<T> model;
    protected final List<GeoRenderLayer<T>> renderLayers = new ArrayList<>();
    protected T animatable;

    public GeoObjectRenderer(GeoModel<T> model) { this.model = model; }

    public GeoObjectRenderer<T> addRenderLayer(GeoRenderLayer<T> layer) {
        renderLayers.add(layer);
        return this;
    }

    @Override public List<GeoRenderLayer<T>> getRenderLayers() { return renderLayers; }
    @Override public GeoModel<T> getGeoModel() { return model; }
    @Override public T getAnimatable() { return animatable; }

    public void render(class_4587 poseStack, T animatable, class_4597 bufferSource, class_1921 renderType,
            class_4588 buffer, int packedLight, float partialTick) {
        this.animatable = animatable;
        defaultRender(poseStack, animatable, bufferSource, renderType, buffer, 0, partialTick, packedLight);
    }
}
