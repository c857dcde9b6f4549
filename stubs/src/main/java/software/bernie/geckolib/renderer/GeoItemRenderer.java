// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.renderer.GeoItemRenderer
package software.bernie.geckolib.renderer;

public class GeoItemRenderer<T> {
}
