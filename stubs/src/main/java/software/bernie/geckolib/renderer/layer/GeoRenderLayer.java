// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.renderer.layer.GeoRenderLayer
package software.bernie.geckolib.renderer.layer;

public class GeoRenderLayer<T> {
}
