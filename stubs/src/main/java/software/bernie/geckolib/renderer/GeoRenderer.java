// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.renderer.GeoRenderer
package software.bernie.geckolib.renderer;

public class GeoRenderer<T> {
}
