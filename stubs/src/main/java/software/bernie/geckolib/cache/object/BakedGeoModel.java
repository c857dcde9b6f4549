// Stand-in skeleton (generated; to be filled): software.bernie.geckolib.cache.object.BakedGeoModel
package software.bernie.geckolib.cache.object;

public class BakedGeoModel {
}
