// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.animatable.client.GeoRenderProvider
package software.bernie.geckolib.animatable.client;

public class GeoRenderProvider {
}
