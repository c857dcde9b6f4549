// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.renderer.GeoObjectRenderer
package software.bernie.geckolib.renderer;

public class GeoObjectRenderer<T> {
}
